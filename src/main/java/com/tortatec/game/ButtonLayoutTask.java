/*
 * Creates the three on-screen control sprites and registers each with Tron's renderer: a pause
 * button at (20, 20), and up and down speed buttons stacked at the given start point, with the
 * down button 60 units lower. Each sprite's texture is stored in a Tron field and given a layer,
 * pivot, blending and a click listener that holds this task.
 */
package com.tortatec.game;

class ButtonLayoutTask implements Runnable {
	final Tron tron;
	final float startX, startY;

	ButtonLayoutTask(Tron tron, float startX, float startY) {
		this.tron = tron;
		this.startX = startX;
		this.startY = startY;
	}

	public void run() {
		tron.pauseButton = tron.renderer.getTextures().loadResourceTexture(
				R.raw.btn_pause, tron);
		tron.pauseButton.setLayer(1);
		tron.pauseButton.setPosition2d(20, 20);
		tron.pauseButton.setPivot(1, 1);
		tron.pauseButton.setBlended(true);
		tron.pauseButton.setClickListener(new PauseButtonListener(this));
		tron.renderer.addSprite(tron.pauseButton);
		tron.upButton = tron.renderer.getTextures().loadResourceTexture(R.raw.btn_up,
				tron);
		tron.upButton.setPosition2d(startX, startY);
		tron.upButton.setPivot(1, 1);
		tron.upButton.setLayer(2);
		tron.upButton.setBlended(true);
		tron.upButton.setClickListener(new UpButtonListener(this));
		tron.renderer.addSprite(tron.upButton);
		tron.downButton = tron.renderer.getTextures().loadResourceTexture(R.raw.btn_down,
				tron);
		tron.downButton.setPosition2d(startX, startY - 60);
		tron.downButton.setPivot(1, 1);
		tron.downButton.setBlended(true);
		tron.downButton.setLayer(3);
		tron.downButton.setClickListener(new DownButtonListener(this));
		tron.renderer.addSprite(tron.downButton);
	}
}
