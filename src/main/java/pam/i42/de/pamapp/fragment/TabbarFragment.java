/*
 * Builds a bar of seven tab buttons and forwards each tap to the hosting activity through a
 * callback interface. The activity is captured as the listener in onAttach, which the framework
 * calls before onCreateView. onCreateView then inflates the layout, tints each button's top icon
 * dark grey and wires its click handler to the matching callback. The host must implement
 * OnItemSelectedListener, or attaching fails at once.
 */
package pam.i42.de.pamapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pam.i42.de.pamapp.R;

/**
 * TabbarFragment
 * Shows the tabbar with all seven tabs.
 */
public class TabbarFragment extends Fragment {

    /**
     * Contract the host activity must implement: one no-argument callback per button, each called
     * from that button's click handler and nowhere else.
     */
    public interface OnItemSelectedListener {
        public void onListItemSelected();
        public void onMapItemSelected();
        public void onImprintItemSelected();
        public void onNewsItemSelected();
        public void onSearchItemSelected();
        public void onList2ItemSelected();
        public void onSuggestionItemSelected();
    }

    /**
     * Assigned in onAttach and read only inside the click handlers; the fragment keeps no other
     * navigation state, so what a tab does is entirely up to the activity.
     */
    private OnItemSelectedListener listener;

    private Button naviImprint;
    private Button naviList;
    private Button naviMap;
    private Button naviNews;
    private Button naviSearch;
    private Button naviList2;
    private Button naviSuggestion;

    public TabbarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself;
        // passing container still lets the layout's XML parameters resolve against the parent.
        View rootView = inflater.inflate(R.layout.fragment_tabbar, container, false);

        ///////// Imprint /////////
        naviImprint = (Button) rootView.findViewById(R.id.naviImprint);
        // The layout must give each button a top drawable: getCompoundDrawables returns left, top,
        // right, bottom, so index 1 is the top icon. SRC_IN keeps the icon's shape (its alpha) and
        // replaces its colour with dark grey, giving all seven tabs the same tint.
        naviImprint.getCompoundDrawables()[1]
                .setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        naviImprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("BewusstBesser", "naviImprint");
                // Only logs and delegates; the same log-then-callback pattern repeats for each of
                // the remaining six buttons below.
                listener.onImprintItemSelected();
            }
        });

        ///////// News /////////
        naviNews = (Button) rootView.findViewById(R.id.naviNews);
        naviNews.getCompoundDrawables()[1]
                .setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        naviNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("BewusstBesser", "naviNews");
                listener.onNewsItemSelected();
            }
        });

        ///////// List /////////
        naviList = (Button) rootView.findViewById(R.id.naviList);
        naviList.getCompoundDrawables()[1]
                .setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        naviList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("BewusstBesser", "naviList");
                listener.onListItemSelected();
            }
        });

        ///////// List2 /////////
        naviList2 = (Button) rootView.findViewById(R.id.naviList2);
        naviList2.getCompoundDrawables()[1]
                .setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        naviList2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("BewusstBesser", "naviList2");
                listener.onList2ItemSelected();
            }
        });

        ///////// Map /////////
        naviMap = (Button) rootView.findViewById(R.id.naviMap);
        naviMap.getCompoundDrawables()[1]
                .setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        naviMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("BewusstBesser", "naviMap");
                listener.onMapItemSelected();
            }
        });

        ///////// Search /////////
        naviSearch = (Button) rootView.findViewById(R.id.naviSearch);
        naviSearch.getCompoundDrawables()[1]
                .setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        naviSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("BewusstBesser", "naviSearch");
                listener.onSearchItemSelected();
            }
        });

        ///////// Suggestion /////////
        naviSuggestion = (Button) rootView.findViewById(R.id.naviSuggestion);
        naviSuggestion.getCompoundDrawables()[1]
                .setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        naviSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("BewusstBesser", "naviSuggestion");
                listener.onSuggestionItemSelected();
            }
        });

        // Each button now holds its own anonymous click listener, so nothing else has to be kept
        // alive to make the tabs work.
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a host without the interface fail as soon as it attaches, rather
        // than on the first tap when the cast result would be needed.
        if (activity instanceof OnItemSelectedListener)
            this.listener = (OnItemSelectedListener) activity;
        else
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.OnItemSelectedListener");
    }
}
