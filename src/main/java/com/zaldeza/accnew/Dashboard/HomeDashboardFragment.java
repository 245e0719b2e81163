/*
 * Shows the home dashboard's tiles and buttons and sends each tap to a feature screen.
 * onCreateView inflates the layout, hides the host activity's left-menu icon, finds the four tile
 * layouts and two buttons, and gives each one a click listener. Five of the six targets open as
 * separate activities through an Intent. The medical emergency tile instead swaps a fragment into
 * the host activity's content frame and adds that swap to the back stack. The view references are
 * kept in fields, but the shown code uses them only inside onCreateView.
 */
package com.zaldeza.accnew.Dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldeza.accnew.Dashboard.MyOpenItems.MyOpenItemsActivity;
import com.zaldeza.accnew.Dashboard.NewsAndAnnouncementActivity.NewsAndAnnouncements;
import com.zaldeza.accnew.LearningModule.LearningModuleActivity;
import com.zaldeza.accnew.MedicalEmergency.MedicalEmergencyModuleFragment;
import com.zaldeza.accnew.Observation.ObservationDashboardActivity;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.SocialFeeds.SocialFeedsActivity;

public class HomeDashboardFragment extends Fragment{
    /**
     * Tile containers found in onCreateView; the whole layout of each one is the touch target.
     */
    RelativeLayout observationsLayout, learningLayout, medicalEmergencyLayout, employeeEngagementLayout;
    Button newsAndAnnouncementsButton, myOpenItemsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_home_dashboard, container, false);
        // This looks in the host activity's view tree, not in the inflated view, so the host
        // layout must contain menuLeft; if it does not, findViewById returns null and the next
        // call throws.
        ImageView leftMenu = getActivity().findViewById(R.id.menuLeft);
        leftMenu.setVisibility(View.GONE);

        // These lookups are on the inflated view, so every id must exist in
        // fragment_home_dashboard or the listener setup below throws.
        newsAndAnnouncementsButton = view.findViewById(R.id.btnNewsAndAnnouncements);
        myOpenItemsButton = view.findViewById(R.id.btnMyOpenItems);
        observationsLayout = view.findViewById(R.id.rlObservations);
        learningLayout = view.findViewById(R.id.rlLearning);
        medicalEmergencyLayout = view.findViewById(R.id.rlMedicalEmergency);
        employeeEngagementLayout = view.findViewById(R.id.rlEmployeeEngagement);

        observationsLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), ObservationDashboardActivity.class);
                startActivity(intent);
            }
        });

        learningLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), LearningModuleActivity.class);
                startActivity(intent);
            }
        });

        medicalEmergencyLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // A new fragment instance is created on every tap, so no state carries over from
                // an earlier visit.
                Fragment medicalEmergencyFragment = new MedicalEmergencyModuleFragment();
                // getFragmentManager() returns the manager that holds this fragment, so the
                // replacement goes into the same container the dashboard is shown in.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // content_frame must be a container in the host activity's layout; whatever
                // fragment currently sits there is removed.
                fragmentTransaction.replace(R.id.content_frame, medicalEmergencyFragment);
                // Recording the transaction lets Back pop the medical screen and bring the
                // dashboard back; without it, Back would skip past the dashboard.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        employeeEngagementLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), SocialFeedsActivity.class);
                startActivity(intent);
            }
        });

        newsAndAnnouncementsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), NewsAndAnnouncements.class);
                startActivity(intent);
            }
        });

        myOpenItemsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), MyOpenItemsActivity.class);
                startActivity(intent);
            }
        });
        // The view was inflated with attachToRoot false, so the fragment manager adds it to the
        // container itself.
        return view;
    }
}
