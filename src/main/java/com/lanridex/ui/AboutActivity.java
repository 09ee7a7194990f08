/*
 * Shows the about screen with its title and, when the suggestion button is pressed, opens an email
 * chooser with a prefilled subject and greeting body.
 */
package com.lanridex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanridex.R;

public class AboutActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	private void setupViews() {
		// Runs after BaseActivity.onCreate has requested the custom title feature, which has to
		// happen before setContentView.
		setContentView(R.layout.about);
		this.setTitle(R.string.about_title);
		
		Button button = (Button) findViewById(R.id.button_suggestion);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendSuggestionEmail();
			}
		});
	}

	private void sendSuggestionEmail() {
		// No recipient is set on the intent; createChooser asks the user to pick an app each time
		// instead of using a saved default.
		Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    StringBuilder body = new StringBuilder("Bonjour,");
	    body.append("\n\nVoici mes remarques pour am\u00E9liorer l'application:\n");
	    mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());
	    mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Suggestion pour iTrafic Info");
	    mailIntent.setType("text/plain");
	    startActivity(Intent.createChooser(mailIntent, "Envoi email avec:"));
	}
}
