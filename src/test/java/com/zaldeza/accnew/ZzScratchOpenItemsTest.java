package com.zaldeza.accnew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldeza.accnew.Dashboard.MyOpenItems.Actions.ActionEditActivity;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Actions.ActionsModel;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox.InboxAckView;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox.InboxForwardView;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox.InboxFragment;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox.InboxFragmentModel;
import com.zaldeza.accnew.Dashboard.MyOpenItems.MyOpenItemsActivity;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Learnings.OpenItemLearningActionActivity;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Learnings.OpenItemLearningListingModel;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Observations.OpenItemsObsActionActivity;
import com.zaldeza.accnew.Observation.ObsEditModel;
import com.zaldeza.accnew.webservices.ApiClient;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ZzScratchOpenItemsTest extends AppTestBase {

    static Object make(Class<?> c, String idValue) throws Exception {
        Constructor<?> best = null;
        for (Constructor<?> k : c.getConstructors()) if (best == null || k.getParameterCount() > best.getParameterCount()) best = k;
        Object[] args = new Object[best.getParameterCount()];
        Class<?>[] t = best.getParameterTypes();
        for (int i = 0; i < args.length; i++) args[i] = t[i] == String.class ? (i < 2 ? idValue : "") : t[i] == Integer.class || t[i] == int.class ? 0 : new ArrayList<>();
        return best.newInstance(args);
    }

    @Test
    public void smoke() throws Exception {
        ApiClient.saveDataWithKeyAndValue(app(), "user_id", "1");
        MyOpenItemsActivity act = Robolectric.buildActivity(MyOpenItemsActivity.class).setup().get();
        ViewPager vp = act.findViewById(R.id.viewPagerOpenItems);
        assertEquals(4, vp.getAdapter().getCount());
        assertEquals("Inbox", vp.getAdapter().getPageTitle(3));
        vp.setCurrentItem(3);
        settle();
        boolean inbox = false;
        for (Object f : act.getSupportFragmentManager().getFragments()) inbox |= f instanceof InboxFragment;
        assertTrue(inbox);
        System.out.println("TABS SCREEN:\n" + textOf(act.getWindow().getDecorView()));

        InboxFragmentModel m = new InboxFragmentModel("7","1","2","Hello msg","1","0","2024-01-01","","","","","","","","","","OBS-1","","","","Sender","","");
        new InboxAckView(act).openCreateDialogView(m);
        Dialog ack = dialogWith("Hello msg");
        clickButton(ack, "Submit");
        clickButton(dialogWith("Comments can't be blank"), "OK");
        ((EditText) ack.findViewById(R.id.etAckComment)).setText("seen");
        clickButton(ack, "Submit");
        Dialog r = dialogWith("Unknown action");
        clickButton(r, "OK");

        new InboxForwardView(act).openForwardDialogView(m);
        settle();
        Dialog fwd = dialogWith("Forward");
        AutoCompleteTextView actv = fwd.findViewById(R.id.actvForwardTo);
        idleUntil(() -> actv.getAdapter() != null);
        System.out.println("people: " + actv.getAdapter().getCount());
        clickButton(fwd, "Submit");
        clickButton(dialogWith("Forward to can't be blank"), "OK");

        ArrayList<ActionsModel> list = new ArrayList<>();
        list.add((ActionsModel) make(ActionsModel.class, "5"));
        Activity edit = open(new Intent(app(), ActionEditActivity.class).putExtra("actionsModel", list));
        Spinner sp = edit.findViewById(R.id.spinnerActionStatus);
        idleUntil(() -> sp.getAdapter() != null && sp.getAdapter().getCount() > 0);
        System.out.println("statuses: " + sp.getAdapter().getCount() + " selected " + sp.getSelectedItem());
        edit.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("Comments can't be blank"), "OK");
        ((EditText) edit.findViewById(R.id.etCompletionComment)).setText("done");
        edit.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("Unknown action"), "OK");

        ArrayList<ObsEditModel> obs = new ArrayList<>();
        obs.add((ObsEditModel) make(ObsEditModel.class, "OBS-9"));
        Activity oa = open(new Intent(app(), OpenItemsObsActionActivity.class).putExtra("actionModel", obs));
        Dialog d = dialogWith("Create Action - OBS-9");
        d.findViewById(R.id.btnBrowse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent cam = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent started = shadowOf(oa).getNextStartedActivity();
        System.out.println("started " + started);
        shadowOf(oa).receiveResult(started, Activity.RESULT_OK, cam);
        String fn = ((TextView) d.findViewById(R.id.tvFileName)).getText().toString();
        System.out.println("obs file: " + fn);
        assertTrue(fn.endsWith(".jpg"));

        ArrayList<OpenItemLearningListingModel> lr = new ArrayList<>();
        lr.add((OpenItemLearningListingModel) make(OpenItemLearningListingModel.class, "LRN-3"));
        Activity la = open(new Intent(app(), OpenItemLearningActionActivity.class).putExtra("openItemModel", lr));
        Dialog ld = dialogWith("Create Action - LRN-3");
        ld.findViewById(R.id.btnBrowse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(la).receiveResult(shadowOf(la).getNextStartedActivity(), Activity.RESULT_OK, cam);
        String lfn = ((TextView) ld.findViewById(R.id.tvFileName)).getText().toString();
        System.out.println("lrn file: " + lfn);
        assertTrue(lfn.endsWith(".jpg"));
    }
}
