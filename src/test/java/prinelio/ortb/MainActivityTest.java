/*
 * Robolectric check that clicking the home button starts the online-service activity; the started
 * intent is read from the activity's shadow instead of being launched.
 */
package prinelio.ortb;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prinelio.ortb.Drp.Serviceenligne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void boutonOuvreLeServiceEnLigne() {
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);
        activite.findViewById(R.id.serviceenligne).performClick();
        Intent intent = shadowOf(activite).getNextStartedActivity();
        assertEquals(Serviceenligne.class.getName(), intent.getComponent().getClassName());
    }
}
