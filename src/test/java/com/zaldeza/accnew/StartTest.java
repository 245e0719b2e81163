package com.zaldeza.accnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zaldeza.accnew.Dashboard.HomeDashboardFragment;
import com.zaldeza.accnew.webservices.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void seededUserSignsInAndSeesTheHomeDashboard() {
        Activity home = signIn("admin", "admin123");
        assertEquals("1", ApiClient.getDataFromKey(home, "user_id"));
        assertEquals("1", ApiClient.getDataFromKey(home, "user_type"));
        assertEquals("asha.rao@example.com", ApiClient.getDataFromKey(home, "email"));
        assertTrue(((android.support.v7.app.AppCompatActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof HomeDashboardFragment);
        String screen = textOf(home.getWindow().getDecorView());
        System.out.println("Home screen after sign-in:\n" + screen);
        assertTrue(screen.contains("Observations"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        clickButton(dialogWith("user name"), "OK");
        ((EditText) login.findViewById(R.id.etUserName)).setText("admin");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        dialogWith("Invalid user name or password");
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", ApiClient.getDataFromKey(login, "user_id"));
    }
}
