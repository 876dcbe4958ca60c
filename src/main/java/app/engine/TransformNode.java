/*
 * Base for scene nodes that keep separate translation, rotation and scaling matrices plus a
 * property map keyed by integers. Setters rebuild one matrix and mark the node dirty. The caller
 * picks the composition order by pushing matrices onto a stack, and computeMatrix multiplies the
 * stack left to right into the node matrix. The stack holds the live arrays, so later setter calls
 * change what the next computeMatrix sees without any new push.
 */
package app.engine;

import android.opengl.Matrix;

import app.engine.scene.AnimationTarget;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class  TransformNode implements Renderable, AnimationTarget {

	@Override
	public void setPosition(float x, float y, float z) {
		// Replaces the translation instead of adding to it; rotateBy is the only method that
		// accumulates.
		Matrix.setIdentityM(translation, 0);
		Matrix.translateM(translation,  0,  x,  y,  z);
		dirty = true;
	}
	
	private String name;
	// here to make it easier to compute matrices
	private float[] tempMatrix = new float[16];
	// properties keyed by integer type
	private HashMap properties = new HashMap();
	protected boolean visible = false;
	protected boolean transformEnabled = false;
	private boolean relative = true;

	@Override
	public void setColor(float r, float g, float b, float a) {
		// the entry under key 1 is dropped before the color is stored under key 7
		if (properties.containsKey(1)) {
			properties.remove(1);
		}
		putProperty(7, new float[] {r,g,b,a} );
		
	}



    /**
     * Every matrix starts as identity and the node starts not dirty, so computeMatrix does nothing
     * until a setter runs.
     */
    public TransformNode() {
    	this.name = "";
    	matrix = new float[16];
		matrixStack = new ArrayList<float[]>();
		translation = new float[16];
		Matrix.setIdentityM(translation, 0);
		rotation = new float[16];
		Matrix.setIdentityM(rotation, 0);
		scaling = new float[16];
		Matrix.setIdentityM(scaling, 0);
		dirty = false;
		enabled = true;
		Matrix.setIdentityM(matrix, 0);
    }
    
    public void putProperty(Integer type, Object value) {
    	properties.put(type, value);
    }
    
    private float[] matrix;
    private ArrayList matrixStack;
    public void setName(String name) {
    	this.name = name;
    }

    public void setVisible(boolean visible) {
    	this.visible = visible;
    }
    
    private float[] translation;
    
    /**
     * Pushes the live array rather than a copy, so later rotation changes reach the stack; pushing
     * the same matrix twice counts it twice.
     */
    public void pushRotation() {
    	matrixStack.add(rotation);
    }
    
    private float[] rotation;
    private float[] scaling;
    private boolean dirty;
    private boolean enabled;

   
	@Override
	public void setScale(float x, float y, float z) {
		Matrix.setIdentityM(scaling,  0);
		Matrix.scaleM(scaling, 0, x, y, z);
		dirty = true;
	}

	@Override
	public void setRotation(float angle, float x, float y, float z) {
		Matrix.setIdentityM(rotation, 0);
		Matrix.rotateM(rotation,  0, angle, x, y, z);
		dirty = true;
	}


	
	public void setTransformEnabled(boolean transformEnabled) {
		this.transformEnabled = transformEnabled;
	}

	public void pushScaling() {
		matrixStack.add(scaling);
	}

	/**
	 * Post-multiplies onto the current rotation, e.g. two 45-degree calls about one axis give 90.
	 */
	public void rotateBy(float angle, float x, float y, float z) {
		Matrix.rotateM(rotation, 0, angle, x, y, z);
		dirty = true;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void pushTranslation() {
		matrixStack.add(translation);
	}
	
	public void clearStack() {
		matrixStack.clear();
	}
	
	public HashMap getProperties() {
		return this.properties;
	}
	
	public String getName() {
		return this.name;
	}
	
	public float[] getMatrix() {
		return matrix;
	}
	
	public boolean isRelative() {
		return this.relative;
	}
	
	public boolean isDirty() {
		return this.dirty;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Folds the stack left to right, e.g. pushing translation then rotation gives T*R, so the
	 * rotation applies to vertices first. An empty stack leaves the matrix unchanged.
	 */
	public void computeMatrix() {
		if (dirty == true) {
			if (matrixStack.size() == 0) {
				return;
			} else if (matrixStack.size() == 1) {
				System.arraycopy(matrixStack.get(0),  0,  matrix,  0,  16);
				return ;
			} else if (matrixStack.size() == 2) {
				Matrix.multiplyMM(matrix, 0, (float[]) matrixStack.get(0), 0, (float[]) matrixStack.get(1), 0);
				return ;
			} else {
				Matrix.setIdentityM(matrix, 0);
				Matrix.setIdentityM(tempMatrix, 0);
				for (int i = 0; i < matrixStack.size(); i++) {
					// multiplyMM must not write into one of its inputs, so the product goes to
					// tempMatrix and is then copied back.
					Matrix.multiplyMM(tempMatrix, 0, matrix, 0, (float[]) matrixStack.get(i), 0);
					System.arraycopy(tempMatrix,  0,  matrix,  0,  16);
				}
				return ;
			}
		}
	}
}
