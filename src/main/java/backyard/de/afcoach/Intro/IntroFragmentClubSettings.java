/*
 * A form slide that creates a new club. The name and password fields write into an in-memory Club
 * through GenericTextWatcher on every change. saveClub validates both values, encrypts the
 * password and inserts the club. Only after a successful insert does it store the new club id and
 * advance the pager. Forward movement stays locked until then, and backward is always blocked.
 */
package backyard.de.afcoach.Intro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import backyard.de.Entities.Club;
import backyard.de.Entities.Entity;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.GenericTextWatcher;
import backyard.de.Utilities.ToastErrorCode;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.R;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import java.util.List;

public class IntroFragmentClubSettings extends SlideFragment {
	
	private View mContentView;
	private Boolean mCanGoForward = false;
    private Club mCurrentClub = null;

	GenericTextWatcher.GenericTextWatcherCallback mTextWatcherCallback;

	public static IntroFragmentClubSettings newInstance() {
		return new IntroFragmentClubSettings();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.intro_fragment_club_settings, container, false);

        // A new empty Club is made each time the view is built, so text typed into an earlier view
        // is not carried over.
        mCurrentClub = new Club(null);

        // Each watcher passes its field key ("name" or "password") and the current text, and the
        // raw text is stored under that key.
        mTextWatcherCallback = new GenericTextWatcher.GenericTextWatcherCallback() {
            @Override
            public void onTextChanged(String pattern, String key) {
                if(mCurrentClub != null) {
                    mCurrentClub.setAttributeByKey(key, pattern);
                }
            }
        };

		Button saveButton = ((Button) mContentView.findViewById(R.id.saveButton));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveClub();
			}
		});

        // Must run after the callback is created, because the watchers wrap mTextWatcherCallback.
        loadData();

		return mContentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean canGoForward() {
		return mCanGoForward;
	}
	
	@Override
	public boolean canGoBackward() {
		return false;
	}

    private void loadData() {
        EditText name = ((EditText) mContentView.findViewById(R.id.editName));
        name.addTextChangedListener(new GenericTextWatcher("name", mTextWatcherCallback));
        // A fresh Club has no name yet, so the field starts as "". The watcher is added before
        // setText, so this assignment also passes through the callback.
        name.setText(mCurrentClub.getAttributeByKey("name") != null ? mCurrentClub.getAttributeByKey("name") : "");
        name.setEnabled(true);

        EditText password = ((EditText) mContentView.findViewById(R.id.editPasswort));
        password.addTextChangedListener(new GenericTextWatcher("password", mTextWatcherCallback));
        password.setText(mCurrentClub.getAttributeByKey("password") != null ? mCurrentClub.getAttributeByKey("password") : "");
        password.setEnabled(true);
    }

    public void saveClub() {

        // Hides the soft keyboard before a dialog is shown or the slide changes.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The name is checked untrimmed. "ab  " has length 4 and passes, while "abc" is rejected
        // with the name dialog.
        if (mCurrentClub.getAttributeByKey("name") != null && mCurrentClub.getAttributeByKey("name").length() >= 4 ) {
            if (mCurrentClub.getAttributeByKey("password") != null && String.valueOf(mCurrentClub.getAttributeByKey("password")).trim().length() >= 4 ) {
                AESCrypt crypt = new AESCrypt();
                String encrypted;
                try {
                    // The password is trimmed before encryption, so " abcd " is stored as "abcd".
                    // The length check above runs on the trimmed text, so "  ab" is rejected.
                    encrypted = crypt.encrypt2(String.valueOf(mCurrentClub.getAttributeByKey("password")).trim());
                } catch (Throwable e1) {return;}
                // The plain password attribute is overwritten with the encrypted text before the
                // insert.
                mCurrentClub.setAttribute(Club.ClubAttributes.password, encrypted);
                mCurrentClub.insertEntity(new Entity.PublicEntityInterface() {
                    @Override
                    public void onGet(List<Entity> pEntitys) {
                    }

                    @Override
                    public void onInsert(Entity pEntity) {
                        // A null entity means the insert gave no club back. The slide then stays
                        // locked and error code 700 is shown.
                        if (pEntity != null) {
                            // The new club id is stored in AccountManager before the pager moves
                            // on.
                            AccountManager.sharedInstance().setClubId(pEntity.getEntityID());
                            // Unlocked before nextSlide, because the pager only advances once
                            // canGoForward returns true.
                            mCanGoForward = true;
                            ((AFIntroActivity) getActivity()).addCreateTeamSlide();
                            nextSlide();
                        }
                        else {

                            ToastErrorCode.makeTextFromErrorCode(700);
                        }

                    }


                    @Override
                    public void onInsertArr(List<Entity> pEntitys) {

                    }
                });
            } else {
                // Shown when the trimmed password has fewer than 4 characters, including when no
                // password was typed.
                new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialogStyle))
                        .setTitle(getText(R.string.Fehler))
                        .setMessage(getText(R.string.passwort_muss_mindestens_4_zeichen_haben))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        } else {
            // Shown when the name is missing or shorter than 4 characters. The password is not
            // checked in this case.
            new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialogStyle))
                    .setTitle(getText(R.string.Fehler))
                    .setMessage(getText(R.string.vereins_name_muss_mindestens_4_zeichen_haben))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

}
