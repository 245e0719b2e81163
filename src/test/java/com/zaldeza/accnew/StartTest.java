/*
 * Robolectric tests that run the app's screens in the JVM and check four things: sign-in,
 * navigation from the home screen, offline warnings and refused logins. They lean on helpers
 * inherited from AppTestBase (signIn, waitForStart, open, settle, dialogWith, clickButton, textOf,
 * app). Session state passes between app and test through ApiClient's stored keys. Sign-in must
 * leave user_id, user_type and email set, while a refused login must leave user_id empty. Each
 * click is followed by waitForStart or settle before its result is asserted.
 */
package com.zaldeza.accnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.zaldeza.accnew.Dashboard.HomeActivity;
import com.zaldeza.accnew.Dashboard.HomeDashboardFragment;
import com.zaldeza.accnew.Dashboard.MyOpenItems.MyOpenItemsActivity;
import com.zaldeza.accnew.Dashboard.NewsAndAnnouncementActivity.NewsAndAnnouncements;
import com.zaldeza.accnew.LearningModule.LearningModuleActivity;
import com.zaldeza.accnew.MedicalEmergency.MedicalEmergencyModuleFragment;
import com.zaldeza.accnew.MyRewardPoints.MyRewardsFragment;
import com.zaldeza.accnew.Observation.ObservationDashboardActivity;
import com.zaldeza.accnew.SocialFeeds.SocialFeedsActivity;
import com.zaldeza.accnew.webservices.ApiClient;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTestBase {

    @Test
    public void seededUserSignsInAndSeesTheHomeDashboard() {
        Activity home = signIn("admin", "admin123");
        // The stored session values must match the seeded account: user id 1, user type 1 and that
        // email.
        assertEquals("1", ApiClient.getDataFromKey(home, "user_id"));
        assertEquals("1", ApiClient.getDataFromKey(home, "user_type"));
        assertEquals("asha.rao@example.com", ApiClient.getDataFromKey(home, "email"));
        assertTrue(((AppCompatActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof HomeDashboardFragment);
        // Reads the text of the whole window. The print only helps when reading failures, and the
        // assertion just needs the word Observations to appear somewhere on the screen.
        String screen = textOf(home.getWindow().getDecorView());
        System.out.println("Home screen after sign-in:\n" + screen);
        assertTrue(screen.contains("Observations"));
    }

    @Test
    public void everyHomeTileAndDrawerItemOpensItsScreen() {
        AppCompatActivity home = (AppCompatActivity) signIn("admin", "admin123");
        // screens and tiles are parallel arrays, so tile i must start screens[i]. Keep their
        // orders in step when either array changes.
        Class<?>[] screens = {ObservationDashboardActivity.class, LearningModuleActivity.class,
                SocialFeedsActivity.class, NewsAndAnnouncements.class, MyOpenItemsActivity.class};
        int[] tiles = {R.id.rlObservations, R.id.rlLearning, R.id.rlEmployeeEngagement,
                R.id.btnNewsAndAnnouncements, R.id.btnMyOpenItems};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Comparing the started intent's component class name checks which activity the tile
            // targets, independent of that activity's content.
            Intent next = waitForStart(home);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each started screen is opened and settled before the next tile is clicked, so the
            // screens run one at a time.
            open(next);
            settle();
        }
        // This tile swaps a fragment into content_frame rather than starting an activity, so
        // settle is enough before checking the frame.
        home.findViewById(R.id.rlMedicalEmergency).performClick();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MedicalEmergencyModuleFragment);
        // Back is expected to put HomeDashboardFragment back in the same frame rather than leave
        // the home activity.
        home.onBackPressed();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeDashboardFragment);

        // Drawer items are clicked by view id directly, without opening the drawer first.
        home.findViewById(R.id.navRewardPoints).performClick();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyRewardsFragment);
        // navHome starts HomeActivity as a new activity instead of swapping a fragment, so an
        // intent is awaited here.
        home.findViewById(R.id.navHome).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void offlineScreensSayNoInternet() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and Wi-Fi are reported as disconnected (though flagged available), so
            // the app's connectivity checks see no connection.
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Valid credentials are entered so that the refusal can only come from the network state.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("admin");
        ((EditText) login.findViewById(R.id.etPassword)).setText("admin123");
        login.findViewById(R.id.btnLogin).performClick();
        clickButton(dialogWith("No Internet!"), "OK");
        for (Class<? extends Activity> screen : Arrays.asList(ObservationDashboardActivity.class, LearningModuleActivity.class,
                SocialFeedsActivity.class, NewsAndAnnouncements.class, MyOpenItemsActivity.class)) {
            // Shown dialogs are reset before each screen, so dialogWith finds the dialog this
            // screen raised and not one left from the previous loop.
            ShadowDialog.reset();
            Robolectric.buildActivity(screen).setup();
            dialogWith("No Internet!");
        }
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, login must raise a dialog mentioning the user name before any
        // credential check.
        login.findViewById(R.id.btnLogin).performClick();
        clickButton(dialogWith("user name"), "OK");
        ((EditText) login.findViewById(R.id.etUserName)).setText("admin");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        dialogWith("Invalid user name or password");
        // A wrong password must start no activity and store no user_id. The test expects an empty
        // string for that unset key.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", ApiClient.getDataFromKey(login, "user_id"));
    }
}
