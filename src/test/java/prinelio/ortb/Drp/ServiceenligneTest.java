/*
 * Robolectric tests of the online-service order screen and its Web detail page, run against a
 * local HTTP server that turns a temporary tab-separated file into a JSON service list. Each test
 * that opens the order screen goes through ouvrir, which starts the server, routes the JVM's HTTP
 * traffic to it through proxy properties, and waits for the loading dialog to close. Results are
 * read back through shadows, dialogs, toasts, shared preferences and the service database, and the
 * server is stopped after each test.
 */
package prinelio.ortb.Drp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import prinelio.ortb.R;
import prinelio.ortb.UI.Serviceenligne_paiement_simple;
import prinelio.ortb.db.DBservice;
import stubs.ServeurServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceenligneTest {

    /**
     * Two services, one per line, with libellé, prix and lien separated by tabs; the server makes
     * one JSON object per line, so position 1 is Légalisation at 2500.
     */
    private static final String SERVICES = "Traduction\t5000\thttp://service.example/traduction\n"
            + "Légalisation\t2500\thttp://service.example/legalisation\n";

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();
    /**
     * Set by ouvrir; it stays null in tests that never open the order screen, which is why arreter
     * checks it.
     */
    private HttpServer serveur;

    @After
    public void arreter() {
        if (serveur != null) {
            serveur.stop(0);
        }
    }

    private Serviceenligne ouvrir(String services) throws Exception {
        File fichier = dossier.newFile();
        Files.write(fichier.toPath(), services.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which is read back for the proxy setting so
        // that HTTP requests made in this JVM go to this server.
        serveur = ServeurServices.demarrer(0, fichier.toPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serveur.getAddress().getPort()));
        Serviceenligne activite = Robolectric.buildActivity(Serviceenligne.class).setup().get();
        // The loop polls at most 500 times, 20 ms apart (about 10 seconds), idling the main looper
        // each round so the reply's posted UI work can run; the extra idle afterwards flushes
        // whatever the last round posted.
        for (int i = 0; i < 500 && activite.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activite;
    }

    /**
     * Idling after the selection lets the selection callback run, so the stored price and order
     * are in place before any assertion.
     */
    private void choisir(Serviceenligne activite, int position) {
        activite.sp.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the most recent dialog is read, so each check must follow the action that shows its
     * dialog.
     */
    private static String messageDuDialogue() {
        Dialog dialogue = ShadowDialog.getLatestDialog();
        return ((TextView) dialogue.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A null active network is what the screens are expected to report as having no internet
     * access; it lasts for the rest of the test.
     */
    private static void sansReseau() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void listeLesServicesEtMontreLePrixDuServiceChoisi() throws Exception {
        Serviceenligne activite = ouvrir(SERVICES);
        assertEquals(2, activite.sp.getCount());
        assertEquals("Traduction", activite.sp.getItemAtPosition(0));
        assertEquals("Légalisation", activite.sp.getItemAtPosition(1));

        // The stored prix and ordre must follow the selection: "2500", and "1", which is the
        // position as text.
        choisir(activite, 1);
        assertEquals("A payer 2500F CFA", activite.netpay.getText().toString());
        SharedPreferences pref = activite.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertEquals("2500", pref.getString("prix", null));
        assertEquals("1", pref.getString("ordre", null));
    }

    @Test
    public void serveurSansServiceVideLaTable() throws Exception {
        // A row written before the screen opens. An empty file makes the server answer success 0,
        // and the test expects this old row to be deleted and no adapter to be set.
        DBservice db = new DBservice(RuntimeEnvironment.getApplication());
        db.open();
        db.Insererservice("Ancien", "100", "http://service.example/ancien");
        db.close();

        Serviceenligne activite = ouvrir("");
        assertNull(activite.sp.getAdapter());
        db.open();
        assertEquals(0, db.recupererservices().getCount());
        db.close();
    }

    public static class Medias extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] colonnes, String selection, String[] args, String ordre) {
            MatrixCursor curseur = new MatrixCursor(new String[]{"_data"});
            if (!uri.getPath().equals("/absent")) {
                curseur.addRow(new Object[]{"/sdcard/Download" + uri.getPath()});
            }
            return curseur;
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues valeurs) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues valeurs, String selection, String[] args) { return 0; }
    }

    /**
     * The screen is expected to launch a chooser whose EXTRA_INTENT wraps a GET_CONTENT request
     * for any type. The pick is then returned as RESULT_OK with the Uri as data.
     */
    private static void choisirFichier(Serviceenligne activite, Uri uri) {
        ShadowActivity ombre = shadowOf(activite);
        Intent selecteur = ombre.getNextStartedActivityForResult().intent;
        Intent demande = selecteur.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, demande.getAction());
        assertEquals("*/*", demande.getType());
        ombre.receiveResult(selecteur, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void joindreDeuxFichiers() throws Exception {
        // Permission is granted before opening so that both picks attach without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Medias.class, "medias.test");
        Serviceenligne activite = ouvrir(SERVICES);
        File fichier = dossier.newFile("devis.pdf");

        activite.at1.performClick();
        // For a file: Uri the expected path is the Uri path itself, and the expected name is its
        // last segment.
        choisirFichier(activite, Uri.fromFile(fichier));
        assertEquals("devis.pdf", activite.pj.getText().toString());
        assertEquals(fichier.getPath(), activite.lien1);

        activite.at2.performClick();
        // A content: Uri is resolved through Medias, so the expected path is the provider's _data
        // value.
        choisirFichier(activite, Uri.parse("content://medias.test/photo.jpg"));
        assertEquals("photo.jpg", activite.pjj.getText().toString());
        assertEquals("/sdcard/Download/photo.jpg", activite.lien2);
    }

    @Test
    public void joindreSansPermissionOuSansChemin() throws Exception {
        // No permission is granted here, so the first pick must request READ_EXTERNAL_STORAGE and
        // attach nothing yet.
        Robolectric.setupContentProvider(Medias.class, "medias.test");
        Serviceenligne activite = ouvrir(SERVICES);
        activite.at1.performClick();
        choisirFichier(activite, Uri.parse("content://medias.test/photo.jpg"));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activite).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", activite.pj.getText().toString());

        activite.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        // After the grant, the /absent Uri gives an empty cursor and so no path, which must end in
        // the upload-failure toast with nothing attached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activite.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        choisirFichier(activite, Uri.parse("content://medias.test/absent"));
        assertEquals("Cannot upload file to server", ShadowToast.getTextOfLatestToast());
        assertEquals("", activite.pj.getText().toString());
    }

    @Test
    public void commandeOuvreLePaiementAvecLaDemande() throws Exception {
        Serviceenligne activite = ouvrir(SERVICES);
        choisir(activite, 1);
        activite.nom.setText("Awa Kossi");
        activite.monphone.setText("97000000");
        activite.mail.setText("awa@exemple.bj");
        activite.contenu.setText("Pour lundi");
        activite.btnSend.performClick();

        // The choice and the form are expected to reach the payment screen as extras, and the
        // order screen must finish itself.
        Intent intent = shadowOf(activite).getNextStartedActivity();
        assertEquals(Serviceenligne_paiement_simple.class.getName(), intent.getComponent().getClassName());
        assertEquals("Légalisation", intent.getStringExtra("demande"));
        assertEquals("97000000", intent.getStringExtra("lephone_perso"));
        assertTrue(activite.isFinishing());

        // The same intent drives the payment screen; its price comes from the preference saved by
        // choisir, so it matches the chosen service.
        Serviceenligne_paiement_simple paiement = Robolectric.buildActivity(Serviceenligne_paiement_simple.class, intent).setup().get();
        assertEquals("Légalisation", ((TextView) paiement.findViewById(R.id.demande)).getText().toString());
        assertEquals("A payer 2500F CFA", ((TextView) paiement.findViewById(R.id.netpay)).getText().toString());
        assertEquals("Awa Kossi", ((TextView) paiement.findViewById(R.id.nom)).getText().toString());
    }

    @Test
    public void commandeRefuseeSansNomEmailValideOuReseau() throws Exception {
        // Each step fixes the previous complaint so the next check is reached. At the last step
        // the email is still rejected, yet the network message is expected, so the network check
        // must win; nothing may be started.
        Serviceenligne activite = ouvrir(SERVICES);
        activite.monphone.setText("97000000");
        activite.btnSend.performClick();
        assertEquals("Veuillez remplir tous les champs", messageDuDialogue());

        activite.nom.setText("Awa Kossi");
        activite.mail.setText("awa@exemple");
        activite.btnSend.performClick();
        assertEquals("Entrer un email valide", messageDuDialogue());

        sansReseau();
        activite.btnSend.performClick();
        assertEquals("Pas d'accès internet", messageDuDialogue());
        assertNull(shadowOf(activite).getNextStartedActivity());
    }

    @Test
    public void detailOuvreWebSurLeLienDuService() throws Exception {
        // The lien of row 1 must reach Web as the url extra, and Web must load it with JavaScript
        // enabled.
        Serviceenligne activite = ouvrir(SERVICES);
        choisir(activite, 1);
        activite.detail.performClick();

        Intent intent = shadowOf(activite).getNextStartedActivity();
        assertEquals(Web.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://service.example/legalisation", intent.getStringExtra("url"));

        Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
        WebView page = (WebView) web.findViewById(R.id.webview1);
        assertEquals("http://service.example/legalisation", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void webSansReseauSeFermeSurOK() throws Exception {
        // The network is cut before Web is built, so its no-internet dialog appears at creation;
        // pressing OK and idling must finish the activity.
        sansReseau();
        Web web = Robolectric.buildActivity(Web.class, new Intent().putExtra("url", "http://service.example/a")).setup().get();
        assertEquals("Pas d'accès internet", messageDuDialogue());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }
}
