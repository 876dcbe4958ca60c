package com.tortatec.game;

import android.view.View;

class ViewSwapTask implements Runnable {
    final BoardConfig board;
    final TronRecognizer view;

    ViewSwapTask(TronRecognizer tronRecognizer, BoardConfig boardConfig) {
        this.view = tronRecognizer;
        this.board = boardConfig;
    }

    @Override
    public void run() {
        // The loading image is removed before the GL view is shown. Recognizer
        // work is queued onto the GL thread through queueEvent.
        this.view.layout.removeView(this.view.loadingImage);
        this.view.loadingImage = null;
        this.view.glView.setVisibility(View.VISIBLE);
        TronRecognizer.presentLevelIntro(this.view, this.board.description);
        this.view.updateViewport();
        this.view.glView.queueEvent(new RecognizerRunnable(this));
        System.gc();
    }
}
