/*
 * Tab host for the love-meter tab: it opens MeterChildActivity as its first child. It consumes the
 * back key on key-down so that key-up alone finishes the current child.
 */
package com.elrivel.anniverz;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class MeterActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
	        super.onCreate(savedInstanceState);
	        startChildActivity("MeterChildActivity", new Intent(this, MeterChildActivity.class));
		}catch(Exception ex){
		}
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // dont do anything, the back key is handled in onKeyUp
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean shouldBeCaught = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the current child is finished here; other keys fall through to the superclass.
            getCurrentActivity().finish();
            shouldBeCaught = true;
        }
        if (!shouldBeCaught) {
            shouldBeCaught = super.onKeyUp(keyCode, event);
        }
        return shouldBeCaught;
    }

}
