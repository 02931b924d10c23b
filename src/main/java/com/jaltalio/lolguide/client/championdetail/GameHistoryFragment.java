/*
 * Match-history search screen where the user picks a site and a region, types a summoner name, and
 * search() opens a web page. The page URL carries the site code, the region code and the encoded
 * name. Displayed spinner strings are translated to codes through paired string arrays in
 * StringArrayCache. The chosen codes are saved in default shared preferences, so the next visit
 * preselects the same site. The site list is trimmed by the saved client region, and the region
 * adapter starts empty here.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.net.URLEncoder;
import java.util.ArrayList;

/*
 * 전적 검색 화면
 */
public class GameHistoryFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private Context context;

    private Spinner siteSpinner;
    Spinner regionSpinner;
    private EditText nameEdit;
    private ImageButton searchButton;

    /**
     * Site display names as shown in the spinner; a value's index here is its spinner position,
     * which getRecentSiteIndex() relies on.
     */
    ArrayList siteValues;

    private ArrayAdapter siteAdapter;
    ArrayAdapter regionAdapter;

    private AdapterView.OnItemSelectedListener siteSelectListener = new SiteSelectListener(this);

    // 뷰 생성
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_history, container, false);
    }

    // 뷰 생성 후 입력 항목 설정
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        siteSpinner = (Spinner)view.findViewById(R.id.game_history_site_spin);
        regionSpinner = (Spinner)view.findViewById(R.id.game_history_region_spin);
        nameEdit = (EditText)view.findViewById(R.id.game_history_name_edit);
        searchButton = (ImageButton)view.findViewById(R.id.game_history_search_btn);

        // One site entry is removed per client region: iplol.kr outside kr, and LolKing for kr.
        // remove() of an absent value leaves the list unchanged.
        siteValues = StringArrayCache.getStringArray(context, R.array.game_history_site_value_arr);

        // 현재 클라이언트가 KR 일때는 OP.GG 만 KR 대응
        if(!"kr".equals(AppHelper.getSavedRegion(context))) {
            siteValues.remove("iplol.kr");
        } else {
            siteValues.remove("LolKing");
        }

        siteAdapter = new ArrayAdapter(context, R.layout.input_spinner_layout, siteValues);
        siteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        siteSpinner.setAdapter(siteAdapter);
        siteSpinner.setOnItemSelectedListener(siteSelectListener);
        siteSpinner.setSelection(getRecentSiteIndex());

        // Starts with no items.
        regionAdapter = new ArrayAdapter(getActivity(), R.layout.input_spinner_layout);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(regionAdapter);

        // Both the search button and the keyboard Done action on the name field run search().
        searchButton.setOnClickListener(this);
        nameEdit.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        search();
    }

    /**
     * Any exception in the steps below, including one from URL encoding, is logged and swallowed,
     * so the user sees no message beyond the blank-name toast.
     */
    public void search() {
        try {

            String site = null;
            String region = null;
            String name = null;

            // Each input falls back to null when nothing is selected or entered; only the name is
            // validated.
            site = siteSpinner.getSelectedItem() != null ? siteSpinner.getSelectedItem().toString() : null;
            region = regionSpinner.getSelectedItem() != null ? regionSpinner.getSelectedItem().toString() : null;
            name = nameEdit.getText() != null ? nameEdit.getText().toString() : null;

            // 이름값은 무조건 있어야함.
            if(StringUtils.isBlank(name)) {
                // A blank name stops here with a toast, before any URL is built or any preference
                // is saved.
                AppHelper.showToast(getActivity(), R.string.game_history_msg_invalid_summoner_name, Toast.LENGTH_SHORT);
                return;
            }

            // 파라미터 맵핑
            String sendSite = StringArrayCache.translateString(getActivity(),
                    R.array.game_history_site_value_arr, R.array.game_history_site_code_arr, site);
            // The displayed region is translated to a code with the setting region arrays, as the
            // site is with the site arrays; the URL and the saved preferences both use these
            // codes, not the displayed text.
            String sendRegion = StringArrayCache.translateString(getActivity(),
                    R.array.setting_region_value_arr, R.array.setting_region_code_arr, region);

            // Each parameter is encoded as UTF-8, so spaces and non-ASCII summoner names stay
            // intact in the query string.
            String url = "http://gamehistory.example/gameHistory.jsp?" + "site=" + URLEncoder.encode(sendSite, "UTF-8") + "&region="
                    + URLEncoder.encode(sendRegion, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8");

            // URL 열기
            AppHelper.openUrl(context, url);

            // 최근 사이트와 리전 기억
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Saved only after the URL was opened; if an earlier step throws, the previous recent
            // site and region remain.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("game_history_recent_site", sendSite);
            editor.putString("game_history_recent_region", sendRegion);
            editor.commit();

        } catch(Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }

    /**
     * Maps the saved site code back to its display value and looks it up in the already trimmed
     * siteValues, so it must run after siteValues is built. Any miss returns position 0, such as a
     * site removed for this region or no saved code outside kr. For example, a kr client with
     * nothing saved uses op.gg, translates it to its display value and returns that value's index.
     */
    private int getRecentSiteIndex() {
        Activity activity = getActivity();
        String code = null;
        String value = null;

        int index = 0;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        code = sp.getString("game_history_recent_site", null);

        // 저장된 사이트가 없고 KR 클라이언트면 op.gg가 기본
        if(StringUtils.isBlank(code) && "kr".equals(AppHelper.getSavedRegion(activity))) {
            code = "op.gg";
        }

        value = StringArrayCache.translateString(activity,
                R.array.game_history_site_code_arr, R.array.game_history_site_value_arr, code);

        index = siteValues.indexOf(value);
        if(index < 0) {
            index = 0;
        }

        return index;
    }

    /**
     * Returns the region code saved by the last search, or the client's saved region when none is
     * stored or it is blank.
     */
    final String getRecentRegion() {
        Activity activity = getActivity();
        String region = null;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        region = sp.getString("game_history_recent_region", null);
        if(StringUtils.isBlank(region)) {
            region = AppHelper.getSavedRegion(activity);
        }

        return region;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the name field's Done action triggers a search; returning false leaves the event to
        // the default editor handling.
        switch (v.getId()) {
            case R.id.game_history_name_edit:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                }
                break;
        }
        return false;
    }

}
