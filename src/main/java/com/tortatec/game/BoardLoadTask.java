/*
 * Runnable that, when run, passes its stored BoardConfig to Tron.loadLevel on whatever thread
 * executes it.
 */
package com.tortatec.game;

class BoardLoadTask implements Runnable {
    final BoardConfig board;
    final Tron parent;

    BoardLoadTask(Tron tron, BoardConfig boardConfig) {
        this.parent = tron;
        this.board = boardConfig;
    }

    @Override
    public void run() {
        this.parent.loadLevel(this.board);
    }
}
