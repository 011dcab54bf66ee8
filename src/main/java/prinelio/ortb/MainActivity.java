/*
 * Home screen that inflates the main layout and wires its only button to start the online-service
 * screen.
 */
package prinelio.ortb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import prinelio.ortb.Drp.Serviceenligne;

public class MainActivity extends AppCompatActivity {

    Button serviceenligne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        serviceenligne = (Button) findViewById(R.id.serviceenligne);
        serviceenligne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.this is needed because plain this is the anonymous listener here,
                // not a Context.
                startActivity(new Intent(MainActivity.this, Serviceenligne.class));
            }
        });
    }
}
