package com.tortatec.game;

class LockedUpdateTask implements Runnable {
    final TronRecognizer view;

    LockedUpdateTask(TronRecognizer tronRecognizer) {
        this.view = tronRecognizer;
    }

    @Override
    public void run() {
        // removeEffect runs under the renderer lock, so it never interleaves with other holders of
        // that lock.
        this.view.renderer.getLock().lock();
        this.view.renderer.removeEffect(this.view.activeAnimation);
        this.view.renderer.getLock().unlock();
    }
}
