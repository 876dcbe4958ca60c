/*
 * Maps menu action codes onto Tron's Handler. Code 0 hides and detaches the win menu, then posts a
 * TronRunnable; code 1 posts a QuitRunnable; any other code is ignored.
 */
package com.tortatec.game;

import android.os.Handler;

class TronEventHandler implements MenuActionListener {
    final Tron tron;

    TronEventHandler(Tron tron) {
        this.tron = tron;
    }

    @Override
    public void onAction(int actionCode) {
        switch (actionCode) {
            case 0:
                this.tron.winMenu.hide();
                this.tron.winMenu.detach();
                this.tron.handler.post(new TronRunnable(this));
                return;
            case 1:
                this.tron.handler.post(new QuitRunnable(this));
                return;
            default:
                return;
        }
    }
}
