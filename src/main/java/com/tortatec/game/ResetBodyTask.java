package com.tortatec.game;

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
        recognizer.gameState.getPlayer(index).getLock().lock();
        recognizer.gameState.getPlayer(index).reset();
        recognizer.gameState.getPlayer(index).getLock().unlock();
        // The renderer lock covers the model reset. The cycle node stays in the scene
        // (disable() only hid it), so it is not added again.
        recognizer.renderer.getLock().lock();
        recognizer.vehicles[index].redraw();
        recognizer.renderer.getLock().unlock();
    }

}
