package app.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import app.engine.scene.Tickable;

/**
 * Each particle moves along a fixed random direction, its position growing with the frames it has
 * lived, and is hidden once that exceeds its lifetime.
 */
public class ParticleSystem extends TransformNode implements Tickable {
 
	@Override
	public Renderable copy() {
		// The particles are fresh instances; per-particle values are not copied, only the settings
		// below.
		ParticleSystem ps = new ParticleSystem(particles.length, quadSize);
		ps.age = this.age;
		// The Color objects are shared, so setStartColor or setEndColor on either system changes
		// both; the vertex buffer is shared too.
		ps.startColor = this.startColor;;
		ps.endColor = this.endColor;;
		ps.startSpin = this.startSpin;
		ps.endSpin = this.endSpin;
		ps.fadeEnabled = this.fadeEnabled;
		ps.spinEnabled = this.spinEnabled;
		ps.minLife = this.minLife;
		ps.maxLife = this.maxLife;
		ps.vertexBuffer = this.vertexBuffer ;
		ps.minFadeRate = this.minFadeRate ;
		ps.maxFadeRate = this.maxFadeRate;
		ps.minSize = this.minSize ;
		ps.maxSize = this.maxSize ;
		ps.angleRange = this.angleRange;
		ps.minAngle = this.minAngle ;
		ps.maxAngle = this.maxAngle ;
		
		return ps;
	}
	public void setEndColor(float r, float g, float b, float a) {
		endColor.red = r;
		endColor.green = g;
		endColor.blue = b;
		endColor.alpha = a;
	}
	public void setStartColor(float r, float g, float b, float a) {
		startColor.red = r;
		startColor.green = g;
		startColor.blue = b;
		startColor.alpha = a;
	}

	private Color startColor;
	private Color endColor;
	private int age;
	private float startSpin;
	private float endSpin;
	public boolean fadeEnabled;
	public boolean spinEnabled;
	private int minLife;
	private int maxLife;

	public int getAge() {
		return age;
	}

	private float minFadeRate;
	private float maxFadeRate;

	public int getMaxLife() {
		return this.maxLife;
	}

	
	private float quadSize;
	
	public void setFadeRange(float min, float max) {
		this.minFadeRate = min;
		this.maxFadeRate = max;
	}
	
	@Override
	public void advance(int frameCount) {
		this.age += frameCount;
		for (Instance particle : particles) {
			if (!particle.hidden) {
				particle.stride += frameCount;
				// stride counts frames lived and count is the lifetime; hidden particles are
				// skipped until reset.
				if (particle.stride > particle.count) {
					particle.hidden = true;
				} else {
					// Position is recomputed from scratch, e.g. stride 100, offset.x 0.5 and alpha
					// 0.001 give x = 0.05.
					particle.position.x = particle.stride * particle.offset.x * particle.alpha;
					particle.position.y = particle.stride * particle.offset.y * particle.alpha;
					particle.position.z = particle.stride * particle.offset.z * particle.alpha;
					
					if (fadeEnabled)
						particle.rotation = particle.size * particle.stride;
					
					if (spinEnabled) {
						particle.scale.x = startSpin + (particle.angle * particle.stride);
						particle.scale.y = particle.scale.x;
						particle.scale.z = particle.scale.x;
					}
					
					// tint holds the per-frame step set in spawnParticles, so color reaches
					// endColor when stride equals count.
					particle.color.red = startColor.red + (particle.tint.red * particle.stride);
					particle.color.green = startColor.green + (particle.tint.green * particle.stride);
					particle.color.blue = startColor.blue + (particle.tint.blue * particle.stride);
					particle.color.alpha = startColor.alpha + (particle.tint.alpha * particle.stride);
				}
			}
		}
	}
	public void reset() {
		this.age = 0;
		for (Instance instance : particles) {
			instance.color.set(startColor.red, startColor.green, startColor.blue, startColor.alpha);
			instance.stride = 0;
			instance.position.set(0, 0, 0);
			if (spinEnabled) {
				// Without spin the scale keeps whatever it had.
				instance.scale.set(startSpin, startSpin, startSpin);
			}
			instance.hidden = false;
			instance.rotation = 0;
		}
	}

	public void setLifeRange(int minLifeRange, int maxLifeRange) {
		this.minLife = minLifeRange;
		this.maxLife = maxLifeRange;
		
	}

	@Override
	public void accept(Renderer r) {
		r.drawInstanced(this);
	}
	
	
	
	public void setSpinRange(float startSpin, float endSpin) {
		this.startSpin = startSpin;
		this.endSpin = endSpin;
	}

	

	public FloatBuffer vertexBuffer;

	public float minSize;
	public float maxSize;
	private float angleRange;
	private float minAngle;
	private float maxAngle;
	private Instance[] particles;

	public ParticleSystem(int particleCount, float quadSize) {

		particles = new Instance[particleCount];

		for (int i = 0; i < particleCount; i++) {
			particles[i] = new Instance();
		}
		age = 0;
		startColor = new Color();
		endColor = new Color();
		startSpin = 1;
		endSpin = 1;
		fadeEnabled = true;
		minLife = 1000;
		maxLife = 2000;

		minSize = 0.0001f;
		maxSize = 0.001f;
		
		angleRange = (float) (2 * Math.PI);
		minAngle = 0f;
		maxAngle = (float) Math.PI;

		minFadeRate = 0.1f;
		maxFadeRate = 1.0f;

		this.quadSize = quadSize;
		
		// one triangle: origin, (quadSize, 0, 0) and (0, quadSize, 0)
		ByteBuffer vbb = ByteBuffer.allocateDirect((int) 9 * 4);
		// Direct buffer in native byte order so GL can read it.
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
		// Rewind so reads start at the first vertex.
		vertexBuffer.position(0);

	}

	public Instance[] getParticles() {
		return particles;
	}

	public void spawnParticles() {
		Random r = new Random();

		for (Instance particle : particles) {
			// setup random angle
			double angle = r.nextDouble() * angleRange; // around y axis

			// setup minimum and maximum launch angles
			double elevationAngle = minAngle + (r.nextDouble() * (maxAngle - minAngle));

			// Unit-length direction: heading from 0 to angleRange around y, elevation from
			// minAngle to maxAngle; y gets sin of elevation, x and z share its cos.
			float radiusxz = (float) Math.cos(elevationAngle);
			double x0offset = radiusxz * Math.sin(angle);
			double y0offset = radiusxz * Math.cos(angle);

			particle.offset.y = (float) Math.sin(elevationAngle);
			particle.offset.x = (float) x0offset;
			particle.offset.z = (float) y0offset;

			particle.alpha = minSize + (r.nextFloat() * (maxSize - minSize));
			// nextInt throws IllegalArgumentException unless maxLife > minLife; defaults 1000 and
			// 2000 give 1000 to 1999 frames.
			particle.count = minLife + r.nextInt(maxLife - minLife);

			if (fadeEnabled) {
				angle = r.nextDouble() * Math.PI * 2;
				elevationAngle = r.nextDouble() * Math.PI;
				radiusxz = (float) Math.cos(elevationAngle);
				x0offset = radiusxz * Math.sin(angle);
				y0offset = radiusxz * Math.cos(angle);

				particle.axis.y = (float) Math.sin(elevationAngle);
				particle.axis.x = (float) x0offset;
				particle.axis.z = (float) y0offset;

				particle.size = (float) (minFadeRate + r.nextDouble()
						* (maxFadeRate - minFadeRate));
			}

			// E.g. red going from 1 to 0 over count 1000 gives -0.001 per frame.
			particle.tint.red = (endColor.red - startColor.red) / particle.count;
			particle.tint.green = (endColor.green - startColor.green)
					/ particle.count;
			particle.tint.blue = (endColor.blue - startColor.blue)
					/ particle.count;
			particle.tint.alpha = (endColor.alpha - startColor.alpha)
					/ particle.count;

			// spin change per frame
			if (spinEnabled)
				particle.angle = (endSpin - startSpin) / particle.count;
		}
	}
	
}
