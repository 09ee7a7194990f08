/*
 * Base screen for the app's activities: it requests a custom title bar before any content is set
 * and fills it with the title_bar layout once the subclass has finished onCreate. It also builds
 * two shared dialogs, a waiting spinner and an error box, through a static method that any
 * Activity can call. The text of the error box comes from the static mErrorMessage, which
 * handleBusinessException sets from a BusinessException's code. The options menu opens the help,
 * about and settings screens, a share email or the rating URL from Config.
 */
package com.lanridex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.lanridex.Config;
import com.lanridex.R;
import com.lanridex.model.BusinessException;

public class BaseActivity extends Activity {

    /**
     * Request code for the settings screen; a subclass can match it in onActivityResult once the
     * user leaves SettingsActivity.
     */
    protected static final int RESULT_SETTINGS = 100;
    protected static final int DIALOG_WAITING = 2;
    protected static final int DIALOG_CUSTOM_ERROR = 3;
    private static final int MENU_HELP = 0;
    private static final int MENU_FRIEND = 1;
    private static final int MENU_NOTE = 2;
    private static final int MENU_ABOUT = 3;
    private static final int MENU_CONFIG = 4;
    
    /**
     * Static, so it is shared by every activity; the last handleBusinessException call decides
     * what the next error dialog that gets built shows.
     */
    protected static String mErrorMessage;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // requestWindowFeature only works before setContentView, so subclasses must call
        // super.onCreate before setting their layout.
        requestCustomTitle();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, when the content view exists, so the
        // title layout can be applied at this point.
        setCustomTitle();
    }
    
    protected void requestCustomTitle() {
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }
    
    protected void setCustomTitle() {
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialogGeneric(this, id);
    }
    
    /**
     * Static so that activities which do not extend this class can share the same dialogs; ids
     * other than the two handled here give null.
     */
    public static Dialog onCreateDialogGeneric(final Activity activity, int id) {
        switch (id) {
        case DIALOG_WAITING: {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getResources().getText(R.string.loading));
            progressDialog.setMessage(activity.getResources().getText(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            // Cancelable, so the back key dismisses the spinner.
            progressDialog.setCancelable(true);
            return progressDialog;
        }
        case DIALOG_CUSTOM_ERROR: {
            return new AlertDialog.Builder(activity)
            .setTitle(R.string.error)
            .setMessage(mErrorMessage)
            .setPositiveButton(R.string.ok, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, 
                                int whichButton) {
                            // Removing rather than dismissing discards the cached dialog, so the
                            // next showDialog builds it again and reads the current mErrorMessage.
                            activity.removeDialog(DIALOG_CUSTOM_ERROR);    
                                }
                    }).create();
        }
        }
        return null;
    }
    
    public void handleBusinessException(BusinessException businessException) {
    	handleBusinessException(this, businessException);
    }
    
    public static void handleBusinessException(Activity activity, BusinessException businessException) {
        // Connection and server failures both show the connection message; ERROR_UNKNOWN_POSITION
        // and any other code show the generic error text.
        switch (businessException.getErrorCode()) {
        case BusinessException.ERROR_CONNECTION: {
            mErrorMessage = activity.getResources().getString(R.string.error_connection);
            break;
        }
        case BusinessException.ERROR_SERVER_KO: {
            mErrorMessage = activity.getResources().getString(R.string.error_connection);
            break;
        }
        default: {
            mErrorMessage = activity.getResources().getString(R.string.error);
        }
        }
        // The dialog reads mErrorMessage only when it is built. One closed with the back key is
        // still cached, so it is dropped to be built again with this message.
        activity.removeDialog(DIALOG_CUSTOM_ERROR);
        activity.showDialog(DIALOG_CUSTOM_ERROR);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.app_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case R.id.menu_help: {
        	intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            return true;
        }
        case R.id.menu_friend: {
        	sendShareEmail();
            return true;
        }
        case R.id.menu_note: {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.ANDROID_MARKET_URL));
            startActivity(intent);
            return true;
        }
        case R.id.menu_about: {
            intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }
        case R.id.menu_config: {
            intent = new Intent(this, SettingsActivity.class);
            // Started for a result so the calling screen is told, under RESULT_SETTINGS, when the
            // user comes back from settings.
            startActivityForResult(intent, RESULT_SETTINGS);
            return true;
        }
        default:
            return false;
        }
    }
    
    private void sendShareEmail() {
		// Same chooser approach as the suggestion email in AboutActivity, with a share text
		// instead.
		Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    StringBuilder body = new StringBuilder("Bonjour,");
	    body.append("\n\nJ'ai trouv\u00E9 cette application d'Info trafic gratuite sur l'Android Market. Je te la conseille: http://market.android.com/details?id=com.lanridex\n");
	    mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());
	    mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Info Trafic gratuit sur Android");
	    mailIntent.setType("text/plain");
	    startActivity(Intent.createChooser(mailIntent, "Envoi email avec:"));
	}
}
