package com.tortatec.game;

import app.engine.Node2;

class ResetBodyTask implements Runnable
{
    final TronRecognizer recognizer;
    final int index;

    ResetBodyTask(TronRecognizer TronRecognizerParam,int indexParam)
    {
        recognizer = TronRecognizerParam;
        index = indexParam;
    }

    @Override
    public void run()
    {
        // The body lock is released before the renderer lock is taken, so the two are never held
        // together.
        recognizer.gameState.getBody(index).getLock().lock();
        recognizer.gameState.getBody(index).reset();
        recognizer.gameState.getBody(index).getLock().unlock();
        // The renderer lock covers both the model reset and the node reattach.
        recognizer.renderer.getLock().lock();
        recognizer.vehicles[index].resetModel();
        recognizer.renderer.attachNode((Node2) recognizer.vehicles[index].getNode());
        recognizer.renderer.getLock().unlock();
    }

}
