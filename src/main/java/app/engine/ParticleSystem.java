/*
 * Simulates a fixed pool of particles that fly out from the node origin, each with its own
 * direction, speed, lifetime, spin and color and scale ramps, and passes the pool to the
 * Renderer's instanced draw path. spawnParticles rolls the random values and per-frame steps.
 * advance then multiplies those steps by each particle's age, so position, color and scale are
 * recomputed from age instead of being accumulated. reset replays the same burst from age 0. All
 * particles share one triangle vertex buffer.
 */
package app.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import app.engine.scene.Tickable;

public class ParticleSystem extends TransformNode implements Tickable {
 
	@Override
	public Renderable copy() {
		// The copy gets new particle instances without spawned values, and it shares the Color
		// objects and vertexBuffer by reference; color setters on either system therefore change
		// both.
		ParticleSystem ps = new ParticleSystem(particles.length, quadSize);
		ps.age = this.age;
		ps.startColor = this.startColor;
		ps.endColor = this.endColor;
		ps.startScale = this.startScale;
		ps.endScale = this.endScale;
		ps.rotationEnabled = this.rotationEnabled;
		ps.scalingEnabled = this.scalingEnabled;
		ps.minLife = this.minLife;
		ps.maxLife = this.maxLife;
		ps.vertexBuffer = this.vertexBuffer ;
		ps.minRotationSpeed = this.minRotationSpeed ;
		ps.maxRotationSpeed = this.maxRotationSpeed;
		ps.minSpeed = this.minSpeed ;
		ps.maxSpeed = this.maxSpeed ;
		ps.angleRange = this.angleRange;
		ps.minAngle = this.minAngle ;
		ps.maxAngle = this.maxAngle ;
		
		return ps;
	}
	/**
	 * Mutates the shared Color in place; particles pick up the change at the next spawnParticles,
	 * when colorStep is recomputed.
	 */
	public void setEndColor(float r, float g, float b, float a) {
		endColor.red = r;
		endColor.green = g;
		endColor.blue = b;
		endColor.alpha = a;
	}
	/**
	 * startColor is read in every advance and reset, so a change shows at once, in copies as well.
	 */
	public void setStartColor(float r, float g, float b, float a) {
		startColor.red = r;
		startColor.green = g;
		startColor.blue = b;
		startColor.alpha = a;
	}

	private Color startColor;
	private Color endColor;
	/**
	 * System age in frames; advance adds to it and reset sets it to 0.
	 */
	private int age;
	private float startScale;
	private float endScale;
	public boolean rotationEnabled;
	public boolean scalingEnabled;
	private int minLife;
	private int maxLife;

	public int getAge() {
		return age;
	}

	private float minRotationSpeed;
	private float maxRotationSpeed;

	public int getMaxLife() {
		return this.maxLife;
	}

	
	private float quadSize;
	
	public void setRotationSpeedRange(float min, float max) {
		this.minRotationSpeed = min;
		this.maxRotationSpeed = max;
	}
	
	@Override
	public void advance(int frameCount) {
		this.age += frameCount;
		for (Instance particle : particles) {
			if (!particle.hidden) {
				particle.age += frameCount;
				// age counts the frames lived, up to lifetime; hidden particles are
				// skipped until reset.
				if (particle.age > particle.lifetime) {
					particle.hidden = true;
				} else {
					// Position is recomputed from scratch, e.g. age 100, direction.x 0.5 and speed
					// 0.001 give x = 0.05.
					particle.position.x = particle.age * particle.direction.x * particle.speed;
					particle.position.y = particle.age * particle.direction.y * particle.speed;
					particle.position.z = particle.age * particle.direction.z * particle.speed;
					
					// The spin angle grows linearly with age, e.g. a speed of 0.5 at age 100 gives
					// 50.
					if (rotationEnabled)
						particle.rotation = particle.rotationSpeed * particle.age;
					
					if (scalingEnabled) {
						// Uniform scale, e.g. start 1 and end 2 over lifetime 1000 give a step of
						// 0.001 and a scale of 1.5 at age 500.
						particle.scale.x = startScale + (particle.scaleStep * particle.age);
						particle.scale.y = particle.scale.x;
						particle.scale.z = particle.scale.x;
					}
					
					// colorStep holds the per-frame step set in spawnParticles, so color reaches
					// endColor when age equals lifetime.
					particle.color.red = startColor.red + (particle.colorStep.red * particle.age);
					particle.color.green = startColor.green + (particle.colorStep.green * particle.age);
					particle.color.blue = startColor.blue + (particle.colorStep.blue * particle.age);
					particle.color.alpha = startColor.alpha + (particle.colorStep.alpha * particle.age);
				}
			}
		}
	}
	/**
	 * Restarts every particle and unhides it without rerolling direction, speed or lifetime, so
	 * the same burst replays.
	 */
	public void reset() {
		this.age = 0;
		for (Instance instance : particles) {
			instance.color.set(startColor.red, startColor.green, startColor.blue, startColor.alpha);
			instance.age = 0;
			instance.position.set(0, 0, 0);
			if (scalingEnabled) {
				// Without scaling the scale keeps whatever it had.
				instance.scale.set(startScale, startScale, startScale);
			}
			instance.hidden = false;
			instance.rotation = 0;
		}
	}

	/**
	 * spawnParticles draws lifetimes from minLife inclusive to maxLife exclusive, and
	 * Random.nextInt throws unless maxLife is greater than minLife.
	 */
	public void setLifeRange(int minLifeRange, int maxLifeRange) {
		this.minLife = minLifeRange;
		this.maxLife = maxLifeRange;
		
	}

	@Override
	public void accept(Renderer r) {
		r.drawInstanced(this);
	}
	
	
	
	public void setScaleRange(float startScale, float endScale) {
		this.startScale = startScale;
		this.endScale = endScale;
	}

	

	public FloatBuffer vertexBuffer;

	public float minSpeed;
	public float maxSpeed;
	private float angleRange;
	private float minAngle;
	private float maxAngle;
	private Instance[] particles;

	/**
	 * Defaults: lifetimes of 1000 to 2000 frames, a full turn of heading, elevation from 0 to pi,
	 * rotation on, and scaling off as the field default.
	 */
	public ParticleSystem(int particleCount, float quadSize) {

		particles = new Instance[particleCount];

		for (int i = 0; i < particleCount; i++) {
			particles[i] = new Instance();
		}
		age = 0;
		startColor = new Color();
		endColor = new Color();
		startScale = 1;
		endScale = 1;
		rotationEnabled = true;
		minLife = 1000;
		maxLife = 2000;

		minSpeed = 0.0001f;
		maxSpeed = 0.001f;
		
		angleRange = (float) (2 * Math.PI);
		minAngle = 0f;
		maxAngle = (float) Math.PI;

		minRotationSpeed = 0.1f;
		maxRotationSpeed = 1.0f;

		this.quadSize = quadSize;
		
		// one triangle: origin, (quadSize, 0, 0) and (0, quadSize, 0)
		ByteBuffer vbb = ByteBuffer.allocateDirect(9 * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();

		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);

		vertexBuffer.put(quadSize);
		vertexBuffer.put(0f);
		vertexBuffer.put(0.0f);

		vertexBuffer.put(0.0f);
		vertexBuffer.put(quadSize);

		vertexBuffer.put(0.0f);
		// Rewinds so the renderer reads the triangle from its first float.
		vertexBuffer.position(0);

	}

	public Instance[] getParticles() {
		return particles;
	}

	public void spawnParticles() {
		// A new Random is created on each call, so every spawn rolls fresh values.
		Random r = new Random();

		for (Instance particle : particles) {
			// setup random angle
			double angle = r.nextDouble() * angleRange; // around y axis

			// setup minimum and maximum launch angles
			double elevationAngle = minAngle + (r.nextDouble() * (maxAngle - minAngle));

			// Unit direction: cos(elevation) is spread over x and z by heading and sin(elevation)
			// goes on y. Elevation pi/2 gives (0, 1, 0), and elevations within 0 to pi keep y
			// non-negative.
			float radiusxz = (float) Math.cos(elevationAngle);
			double x0offset = radiusxz * Math.sin(angle);
			double y0offset = radiusxz * Math.cos(angle);

			particle.direction.y = (float) Math.sin(elevationAngle);
			particle.direction.x = (float) x0offset;
			particle.direction.z = (float) y0offset;

			particle.speed = minSpeed + (r.nextFloat() * (maxSpeed - minSpeed));
			particle.lifetime = minLife + r.nextInt(maxLife - minLife);

			if (rotationEnabled) {
				// The spin axis is a random unit vector built the same way but with fixed full
				// ranges, independent of minAngle and maxAngle.
				angle = r.nextDouble() * Math.PI * 2;
				elevationAngle = r.nextDouble() * Math.PI;
				radiusxz = (float) Math.cos(elevationAngle);
				x0offset = radiusxz * Math.sin(angle);
				y0offset = radiusxz * Math.cos(angle);

				particle.axis.y = (float) Math.sin(elevationAngle);
				particle.axis.x = (float) x0offset;
				particle.axis.z = (float) y0offset;

				particle.rotationSpeed = (float) (minRotationSpeed + r.nextDouble()
						* (maxRotationSpeed - minRotationSpeed));
			}

			// E.g. red going from 1 to 0 over lifetime 1000 gives -0.001 per frame.
			particle.colorStep.red = (endColor.red - startColor.red) / particle.lifetime;
			particle.colorStep.green = (endColor.green - startColor.green)
					/ particle.lifetime;
			particle.colorStep.blue = (endColor.blue - startColor.blue)
					/ particle.lifetime;
			particle.colorStep.alpha = (endColor.alpha - startColor.alpha)
					/ particle.lifetime;

			// scale change per frame
			if (scalingEnabled)
				particle.scaleStep = (endScale - startScale) / particle.lifetime;
		}
	}
	
}
