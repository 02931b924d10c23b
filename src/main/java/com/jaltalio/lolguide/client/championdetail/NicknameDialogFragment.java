/*
 * Dialog for entering the board nickname, prefilled from the board_nickname preference. The host
 * activity must implement Refreshable, or dialog creation throws. onStart replaces the OK button's
 * click handling so that submit() can reject a blank name while the dialog stays open. An
 * unchanged name just dismisses the dialog, and a new one starts NicknameRegisterTask unless one
 * is still running.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltalio.lolguide.client.base.BaseDialogFragment;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import org.json.JSONObject;

/**
 * 게시판 별명 입력 대화상자
 */
public class NicknameDialogFragment extends BaseDialogFragment {

    /**
     * Static, so every instance of this dialog shares it, including one recreated after a
     * configuration change; submit() starts a new task only when none exists or the last one has
     * finished.
     */
    private static NicknameRegisterTask saveTask = null;
    EditText nicknameInput = null;

    public static NicknameDialogFragment newInstance() {
        return new NicknameDialogFragment();
    }

    // 대화상자 생성
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 인터페이스 호출용
        if(!(getActivity() instanceof Refreshable)) {
            throw new IllegalStateException("Activity must implements NicknameChangeListener");
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View boardNicknameLayout = inflater.inflate(R.layout.board_nickname, null);
        nicknameInput = (EditText)boardNicknameLayout.findViewById(R.id.board_nickname_input);

        // 현재 설정된 닉네임이 있으면 로딩한다.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String oldNickname = sp.getString("board_nickname", "");
        nicknameInput.setText(oldNickname);

        return new AlertDialog.Builder(getActivity())
                .setTitle(this.getString(R.string.board_nickname))
                .setView(boardNicknameLayout)
                .setPositiveButton(android.R.string.ok, new NicknameOkClickListener(this))
                .setNegativeButton(android.R.string.cancel, new NicknameCancelClickListener(this))
                .create();
    }

    // 확인 버튼 리스너 교체
    @Override
    public void onStart() {
        super.onStart();

        // Buttons set through the builder dismiss the dialog on any tap; swapping the listener on
        // the shown button keeps it open for a blank name. If getDialog() returns null, nothing is
        // swapped.
        AlertDialog dialog = (AlertDialog) getDialog();
        if(dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new NicknameSubmitClickListener(this));
        }
    }

    final void submit() {

        String nickname = nicknameInput.getText().toString();
        if(StringUtils.isBlank(nickname)) {
            AppHelper.showToast(getActivity(), R.string.board_nickname_required, Toast.LENGTH_SHORT);
            nicknameInput.requestFocus();
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String oldNickname = sp.getString("board_nickname", "");

        // 이전 닉네임과 같다면 닫으면 끝.
        if(nickname.trim().equals(oldNickname)) {
            // The input is trimmed only for this comparison, so a name that differs from the saved
            // one only by surrounding spaces counts as unchanged.
            dismiss();
            return;
        }

        // A tap while a task is pending or running is ignored rather than starting a second
        // registration.
        if(saveTask == null || saveTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            saveTask = new NicknameRegisterTask(this, getActivity());
            // The task is started with an empty JSON array as its input.
            saveTask.execute(new JSONObject[0]);
        }
    }

}
