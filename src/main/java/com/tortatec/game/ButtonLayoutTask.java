package com.tortatec.game;

class ButtonLayoutTask implements Runnable {
	final Tron tron;
	final float startX, startY;

	ButtonLayoutTask(Tron tron, float startX, float startY) {
		this.tron = tron;
		this.startX = startX;
		this.startY = startY;
	}

	/**
	 * The pause button sits at a fixed (20, 20). The up and down buttons start at (startX,
	 * startY), with down placed 60 below up. Layers 1 to 3 are distinct per button. Each callback
	 * gets this task so it can reach tron.
	 */
	public void run() {
		tron.pauseButton = tron.renderer.getTextures().loadResourceTexture(
				R.raw.btn_pause, tron);
		tron.pauseButton.setLayer(1);
		tron.pauseButton.setPosition2d(20, 20);
		tron.pauseButton.setPivot(1, 1);
		tron.pauseButton.setBlended(true);
		tron.pauseButton.setClickListener(new PauseButtonListener(this));
		tron.renderer.addSprite(tron.pauseButton);
		tron.leftButton = tron.renderer.getTextures().loadResourceTexture(R.raw.btn_up,
				tron);
		tron.leftButton.setPosition2d(startX, startY);
		tron.leftButton.setPivot(1, 1);
		tron.leftButton.setLayer(2);
		tron.leftButton.setBlended(true);
		tron.leftButton.setClickListener(new UpButtonListener(this));
		tron.renderer.addSprite(tron.leftButton);
		tron.rightButton = tron.renderer.getTextures().loadResourceTexture(R.raw.btn_down,
				tron);
		tron.rightButton.setPosition2d(startX, startY - 60);
		tron.rightButton.setPivot(1, 1);
		tron.rightButton.setBlended(true);
		tron.rightButton.setLayer(3);
		tron.rightButton.setClickListener(new DownButtonListener(this));
		tron.renderer.addSprite(tron.rightButton);
	}
}
