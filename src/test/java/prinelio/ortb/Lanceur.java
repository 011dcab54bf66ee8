package prinelio.ortb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Lance l'application avec Robolectric comme hôte (commande de démarrage du README, hors des tests) :
// le proxy pointe sur le serveur de stubs/, puis l'activité de lancement s'ouvre et ses textes s'affichent.
@RunWith(RobolectricTestRunner.class)
public class Lanceur {

    @Test
    public void lancer() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("port", "8089"));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("prinelio.ortb");
        Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activite = Robolectric.buildActivity(classe, intent).setup().get();
        afficher(activite.getWindow().getDecorView());
    }

    private static void afficher(View vue) {
        if (vue instanceof TextView && vue.isShown()) {
            System.out.println(((TextView) vue).getText());
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                afficher(((ViewGroup) vue).getChildAt(i));
            }
        }
    }
}
