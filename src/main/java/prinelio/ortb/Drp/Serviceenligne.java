/*
 * Shows a form for ordering an online service. On creation it fetches a service list from a server
 * with Volley, replaces the local DBservice table with that list, and fills the spinner from the
 * table. Choosing a spinner entry reads the matching row by position to set the chosen label,
 * price, detail link and position (ordre), and it also writes the price and position into the
 * "MyPref" preferences. The two attachment icons open a system file chooser, and the picked path
 * goes to lien1 or lien2 depending on the champ flag set just before. The send button validates
 * the input, then hands everything to Serviceenligne_paiement_simple and closes this screen.
 */
package prinelio.ortb.Drp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import prinelio.ortb.Mail.FilePath;
import prinelio.ortb.MainActivity;
import prinelio.ortb.R;
import prinelio.ortb.UI.Serviceenligne_paiement_simple;
import prinelio.ortb.db.DBservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Serviceenligne extends AppCompatActivity {

    /**
     * Log entries from this activity use MainActivity's simple name as their tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the file chooser; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int PICK_FILE_REQUEST = 101;

    EditText prenom, nom, mail, societe, contenu, monphone,pj,pjj;
    TextView netpay;
    TextView tvFileName;
    ProgressDialog dialog;
    ImageView at1, at2;
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    Uri URI = null;
    Spinner sp;
    /**
     * Label of the spinner entry last selected; while it is null, the send button refuses to
     * proceed.
     */
    String demande;
    int columnIndex;
    /**
     * True when the first attachment icon opened the chooser and false for the second;
     * onActivityResult reads it to decide which field receives the picked file.
     */
    boolean champ;
     Button btnAttachment,btnSend;
    Button detail;
    String subject;


    String message;
    String email;byte[] byteArray1,byteArray2;
    Toolbar toolbar;

    Bitmap bitmap;
    private static final int PICK_FROM_GALLERY = 101;
    String attachmentFile;
    ProgressDialog progressDialog;
    /**
     * lien1 and lien2 hold the full paths of the first and second attachments and are sent as
     * path1 and path2; each stays null until a file is picked for that field.
     */
    String fileName,lien1,lien2;
    /**
     * Detail link of the selected service, which the detail button opens in Web.
     */
    String liendetail;
    String[] listeStrings;
    /**
     * Zero-based spinner position of the selected service, which is also its row position in the
     * cursor from recupererservices.
     */
    int ordre;



    /**
     * JSON keys read from the service list response: the array of services and the integer status
     * flag.
     */
    private static final String TAG_SERVICES = "service";
    private static final String TAG_SUCCESS = "success";
    /**
     * Row count of the last service cursor, used to size listeStrings.
     */
    int tailleDeLaBoucle = 0;
    String urlEnvoi_spinner = "http://service.example/app/getservice.php";
    String url = "http://service.example/app/mailtest.php";
    private String SERVER_URL = "http://upload.example/a.php";
    private String selectedFilePath;
    RadioButton image,video, audio, fichier;
    Uri selectedFileUri;
    final Context context = this;
    DBservice db3;
    /**
     * Binds the form views and wires the detail, send and attachment listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serviceenligne);
        initToolBar();
        // The blocking dialog is shown before the request starts, and every response and error
        // path in listeservice dismisses it.
        progressDialog = ProgressDialog.show(this, "Mon Appli", "Please wait...", false, false);

        // The request runs asynchronously, and Volley delivers its result on the main thread after
        // onCreate returns, so sp and netpay are already bound when Affichageservice uses them.
        listeservice();



        contenu = (EditText) findViewById(R.id.message);

        nom = (EditText) findViewById(R.id.nom);
        pj = (EditText) findViewById(R.id.pj1);
        pjj = (EditText) findViewById(R.id.pj2);
        monphone = (EditText) findViewById(R.id.montel);
        netpay = (TextView) findViewById(R.id.netpay);

        mail = (EditText) findViewById(R.id.lemail);
        at1 = (ImageView) findViewById(R.id.attache1);
        at2 = (ImageView) findViewById(R.id.attache2);
        btnSend = (Button) findViewById(R.id.passecommande);

        sp = (Spinner) findViewById(R.id.spinner);
        detail = (Button) findViewById(R.id.detail);
        // Before any service is selected, liendetail is null and Web receives no address.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Serviceenligne.this, Web.class);
                intent.putExtra("url", liendetail);
                startActivity(intent);
            }
        });

        // The attachment fields only display the picked file name and cannot be typed into.
        pj.setEnabled(false);
        pjj.setEnabled(false);

        // Checks run in order: a service is chosen and is not "Autres", name and phone are neither
        // empty nor equal to their literal default text, a connected network exists, then the
        // email is checked; any Throwable is logged rather than propagated.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                    try
                    {


                        // The "Autres" entry is handled the same as having no choice, so it can
                        // never be sent.
                        if (demande != null && !demande.equals("Autres"))
                        {
                                if (!nom.getText().toString().isEmpty() && !nom.getText().toString().equals("Votre nom (obligatoire)")
                                        && !monphone.getText().toString().equals("Téléphone") && !monphone.getText().toString().isEmpty())
                                {


                                    ConnectivityManager  connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    // Each of the three checks calls getActiveNetworkInfo() again;
                                    // a null result means there is no network.
                                    if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                                        // The email is optional: an empty value or the literal
                                        // default text goes to the else branch, which sends
                                        // without any format check, while a filled email must
                                        // match the pattern.
                                        if (!mail.getText().toString().isEmpty() && !mail.getText().toString().equals("Votre e-mail (obligatoire)"))
                                        {
                                            Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
                                            Matcher m = p.matcher(mail.getText().toString());
                                            boolean matchFound = m.matches();

                                            if (!matchFound) {
                                                alert("Attention", "Entrer un email valide");

                                            }

                                            else

                                            {


                                                Intent requestintent = new Intent(Serviceenligne.this, Serviceenligne_paiement_simple.class);
                                                requestintent.putExtra("nom", "" + nom.getText().toString());
                                                requestintent.putExtra("mail", "" + mail.getText().toString());
                                                requestintent.putExtra("demande", demande);
                                                requestintent.putExtra("message", "" + contenu.getText().toString());
                                                requestintent.putExtra("lephone_perso", "" + monphone.getText().toString());



                                                // path is the last file picked, whichever field it
                                                // went to, while path1 and path2 keep each
                                                // attachment separately.
                                                requestintent.putExtra("path",selectedFilePath);



                                                requestintent.putExtra("path1",lien1);
                                                requestintent.putExtra("path2",lien2);

                                                // In this branch ordre is put as an int.
                                                requestintent.putExtra("ordre",ordre);

                                                System.out.println("01-*--*---*-*----*-*-*-*-*-*-*-*---*-*-*-*--*--*-*-*-*- "+ selectedFilePath);

                                                requestintent.putExtra("nom1",""+pj.getText().toString());

                                                requestintent.putExtra("nom2",""+pjj.getText().toString());



                                                // pj1 and pj2 are added only when a file name is
                                                // shown, so the receiver can test for their
                                                // presence, whereas nom1 and nom2 are always
                                                // present, possibly empty.
                                                if (!pj.getText().toString().isEmpty())
                                                {
                                                    requestintent.putExtra("pj1", pj.getText().toString());

                                                }

                                                if (!pjj.getText().toString().isEmpty())
                                                {
                                                    requestintent.putExtra("pj2", pjj.getText().toString());

                                                }


                                                // finish() runs right after the launch, so backing
                                                // out of the payment screen does not return to this
                                                // form.
                                                startActivityForResult(requestintent, 4);
                                                finish();
                                            }

                                        }

                                        else
                                        {
                                            // Same extras as the branch above, without any email
                                            // check; here ordre is put as its String form.
                                            Intent requestintent = new Intent(Serviceenligne.this, Serviceenligne_paiement_simple.class);
                                            requestintent.putExtra("nom", "" + nom.getText().toString());
                                            requestintent.putExtra("mail", "" + mail.getText().toString());
                                            requestintent.putExtra("demande", demande);
                                            requestintent.putExtra("message", "" + contenu.getText().toString());
                                            requestintent.putExtra("lephone_perso", "" + monphone.getText().toString());
                                            requestintent.putExtra("path",selectedFilePath);
                                            requestintent.putExtra("path1",lien1);
                                            requestintent.putExtra("path2",lien2);
                                            requestintent.putExtra("ordre", ""+ordre);

                                            requestintent.putExtra("nom1",""+pj.getText().toString());

                                            requestintent.putExtra("nom2",""+pjj.getText().toString());



                                            System.out.println("01-*--*---*-*----*-*-*-*-*-*-*-*---*-*-*-*--*--*-*-*-*- "+ selectedFilePath);

                                            if (!pj.getText().toString().isEmpty())
                                            {
                                                requestintent.putExtra("pj1", pj.getText().toString());

                                            }

                                            if (!pjj.getText().toString().isEmpty())
                                            {
                                                requestintent.putExtra("pj2", pjj.getText().toString());

                                            }

                                            startActivityForResult(requestintent, 4);
                                            finish();

                                        }
                                    }
                                    else
                                    {
                                        // With no network, the only way out of this alert is OK,
                                        // which closes the screen.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Serviceenligne.this);
                                        builder.setMessage("Pas d'accès internet").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });

                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }



                                }
                            else
                                {
                                    alert("Attention", "Veuillez remplir tous les champs");
                                }
                            }
                            else
                            {
                                alert("Attention", "Veuillez choisir un service");
                            }

                        }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                        Log.i("A savoir----------",e.toString());
                    }
            }
        });

        // champ is set before the chooser opens so that the later result is routed to the first
        // field; the second icon sets it to false.
        at1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                champ = true;
                showFileChooser();
            }
        });

        at2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                champ = false;
                showFileChooser();
            }
        });

    }


    /**
     * Opens ACTION_GET_CONTENT for any MIME type inside a system chooser; the result comes back to
     * onActivityResult with PICK_FILE_REQUEST.
     */
    private void showFileChooser()
    {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or any other request code such as 4, is ignored.
        if (resultCode == RESULT_OK)
        {

            if (requestCode == PICK_FILE_REQUEST)
            {

                if (data == null) {
                    //no data present
                    return;
                }
                // Without storage permission the picked Uri is dropped and permission is
                // requested; if it is granted, onRequestPermissionsResult reopens the chooser, so
                // the user has to pick the file again.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                } else {

                    selectedFileUri = data.getData();
                    // When FilePath cannot resolve the Uri to a path, this returns null and the
                    // toast below is shown.
                    selectedFilePath = FilePath.getPath(this, selectedFileUri);
                    Log.i(TAG, "Selected File Path:" + selectedFilePath);

                    if (selectedFilePath != null)
                    {
                        if (champ)
                        {
                            lien1 = selectedFilePath;
                            // The shown name is the text after the last '/'; for example
                            // "/storage/emulated/0/Download/cv.pdf" gives "cv.pdf".
                            String[] sonarr = selectedFilePath.split("/");

                             fileName = sonarr[sonarr.length-1];
                            pj.setText(fileName);
                            pj.setEnabled(false);
                            // Bounds are set to the intrinsic size because setCompoundDrawables
                            // draws nothing for a drawable without bounds.
                            Drawable leftIcon = getResources().getDrawable(R.drawable.jointe);
                            int h = leftIcon.getIntrinsicHeight();
                            leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), h);
                            pj.setCompoundDrawables(leftIcon, null, null,null);

                        }

                        else if (!champ)
                        {
                            // Mirrors the first field, storing the path in lien2 and the name and
                            // icon in pjj.
                            lien2 = selectedFilePath;
                            String[] sonarr = selectedFilePath.split("/");

                            fileName = sonarr[sonarr.length-1];
                            pjj.setText(fileName);
                            pjj.setEnabled(false);

                            Drawable leftIcon = getResources().getDrawable(R.drawable.jointe);
                            int h = leftIcon.getIntrinsicHeight();
                            leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), h);
                            pjj.setCompoundDrawables(leftIcon, null, null,null);

                        }

                    } else {
                        Toast.makeText(this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                    }
                }
            }



        }

    }


    /**
     * Only the storage request code is handled here, and it returns before reaching super; all
     * other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showFileChooser();


                }
                else
                {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Sets the title and a back icon whose click closes this activity.
     */
    public void initToolBar() {
        // Lets' work on toolbar now
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Service en ligne");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.retour);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to previous Activity
                finish();
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled by touching outside it; its single OK button only
     * closes it. It is built on the context field, which is this activity.
     */
    public void alert(String titre, String messg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titre);
        builder.setMessage(messg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * These lifecycle overrides only log the stage under an empty tag before delegating.
     */
    @Override
    protected void onStart() {
        Log.i("", "Start");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i("", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("", "Pause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i("", "Stop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a POST with no parameters. When success is 1, the service table is truncated, each
     * array entry is inserted, and the spinner is filled; any other value only empties the table
     * and leaves the spinner as it is. The dialog is dismissed on every path.
     */
    private void listeservice() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlEnvoi_spinner,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject j = new JSONObject(response);
                            int success = j.getInt(TAG_SUCCESS);


                            if (success == 1)
                            {

                             final   JSONArray services = j.getJSONArray(TAG_SERVICES);
                                db3 = new DBservice(Serviceenligne.this);
                                db3.open();
                                // Truncating first leaves the table holding only the services from
                                // this response.
                                db3.Truncate();

                                // looping through all services

                                for (int i = 0; i < services.length(); i++) {

                                    JSONObject service = services.getJSONObject(i);

                                    // Storing each json item in variable
                                    String libelle = service.getString("Libelleservice");
                                    String prix = service.getString("Prixservice");
                                    String lien = service.getString("Details");
                                    db3.Insererservice(libelle, prix, lien);
                                }
                                db3.close();


                                Affichageservice();
                                progressDialog.dismiss();
                            }
                            else
                            {
                                db3 = new DBservice(Serviceenligne.this);
                                db3.open();
                                db3.Truncate();
                                db3.close();
                                progressDialog.dismiss();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // db3 can still be null here if the response is not JSON or lacks the
                            // success key before any DBservice has been created.
                            if (db3 != null) {
                                db3.close();
                            }
                            progressDialog.dismiss();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.dismiss();

                    }
                });

        //Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy set above allows one attempt with a 30000 ms timeout and no retries.
        requestQueue.add(stringRequest);
    }

    /**
     * Copies column 1 of every service row into the spinner, then on each selection queries the
     * table again and reads the same position, so the spinner and the cursor stay aligned only
     * while recupererservices returns rows in the same order.
     */
    public void Affichageservice()
    {
        db3 = new DBservice(this);
        db3.open();
        Cursor c3 = db3.recupererservices();


        tailleDeLaBoucle = c3.getCount();
        listeStrings = new String[tailleDeLaBoucle];


        for (int i = 0; i < tailleDeLaBoucle; i++) {
            c3.moveToPosition(i);
            // In this code, column 1 is the label, column 2 is the price and column 3 is the
            // detail link.
            listeStrings[i] = c3.getString(1);
            System.out.println(c3.getString(1));
        }

        c3.close();
        db3.close();


        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, listeStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);

        // A Spinner normally reports its initial selection once the adapter is set, so the first
        // entry becomes demande without a user tap when the list is not empty.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View myView, int position,
                                       long mylng) {
                db3 = new DBservice(Serviceenligne.this);
                db3.open();
                Cursor c4 = db3.recupererservices();
                c4.moveToPosition(position);

                sp.setSelection(position);
                demande = (String) sp.getSelectedItem();
                ordre=position ;
                liendetail = c4.getString(3);


                // For a price of "5000" the label reads "A payer 5000F CFA".
                netpay.setText("A payer " + c4.getString(2)+ "F CFA");

                // Both values are stored as strings in "MyPref"; commit() writes them
                // synchronously before returning.
                SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                editor.putString("prix",c4.getString(2));
                editor.putString("ordre",String.valueOf(ordre));

                editor.commit();
                c4.close();
                db3.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Loads the selected Uri as a bitmap in the background, encodes it as PNG and then as Base64,
     * and stores it with the file path in "PREFS_NAME"; it returns a fixed string, and its
     * post-execute step does nothing.
     */
    class Envoitab1 extends AsyncTask<Void, Integer, String> {



        @Override
        protected String doInBackground(Void... unused) {




            try {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                 bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),selectedFileUri);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray1 = stream.toByteArray();
                String myByteArray1 = Base64.encodeToString(byteArray1, Base64.DEFAULT);
                SharedPreferences sharedPref = getSharedPreferences("PREFS_NAME",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("myByteArray1", myByteArray1);
                editor.putString("chemin", selectedFilePath);
                editor.commit();

            } catch (IOException e) {
                e.printStackTrace(); }


            return "J'ai fini de parcourrir le net";
        }


        @Override
        protected void onPostExecute(String result) {
        }




    }









}
