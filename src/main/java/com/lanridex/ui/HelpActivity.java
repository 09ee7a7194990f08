/*
 * Help screen that initializes ImageLoader with this activity before inflating the help layout,
 * after BaseActivity has requested the custom title.
 */
package com.lanridex.ui;

import android.os.Bundle;

import com.lanridex.R;
import com.lanridex.imageloader.ImageLoader;

public class HelpActivity extends BaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader.initialize(this);
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.help);
    }
}
