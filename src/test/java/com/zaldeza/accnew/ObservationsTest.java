package com.zaldeza.accnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zaldeza.accnew.Observation.ObservationDashboardActivity;

import org.junit.Test;

public class ObservationsTest extends AppTestBase {

    private ObservationDashboardActivity openObservations(String user, String password) {
        Activity home = signIn(user, password);
        home.findViewById(R.id.rlObservations).performClick();
        return open(waitForStart(home));
    }

    private static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void listSearchAndEscalated() {
        ObservationDashboardActivity obs = openObservations("worker", "worker123");
        idleUntil(() -> rows(obs) == 2);
        System.out.println("LIST:\n" + textOf(obs.getWindow().getDecorView()));
    }
}
