/*
 * Read-only screen that fills text views from the launching intent's extras and from a stored
 * price, with a toolbar back arrow that closes it.
 */
package prinelio.ortb.UI;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prinelio.ortb.R;

// Étape du paiement : montre la demande reçue du formulaire et le montant à payer
public class Serviceenligne_paiement_simple extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serviceenligne_paiement_simple);
        initToolBar();

        // getExtras is null when the intent carries none, so this screen must be started with
        // extras; a missing key only gives empty text.
        Bundle extras = getIntent().getExtras();
        // The price is read from the MyPref preferences written when a service was picked, not
        // from the extras; with nothing stored, the line reads "A payer F CFA".
        String prix = getSharedPreferences("MyPref", MODE_PRIVATE).getString("prix", "");

        ((TextView) findViewById(R.id.demande)).setText(extras.getString("demande"));
        ((TextView) findViewById(R.id.netpay)).setText("A payer " + prix + "F CFA");
        ((TextView) findViewById(R.id.nom)).setText(extras.getString("nom"));
        ((TextView) findViewById(R.id.montel)).setText(extras.getString("lephone_perso"));
        ((TextView) findViewById(R.id.lemail)).setText(extras.getString("mail"));
        ((TextView) findViewById(R.id.message)).setText(extras.getString("message"));
        ((TextView) findViewById(R.id.pj1)).setText(extras.getString("nom1"));
        ((TextView) findViewById(R.id.pj2)).setText(extras.getString("nom2"));
    }

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Paiement");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.retour);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen, returning to the activity that started it.
                finish();
            }
        });
    }
}
