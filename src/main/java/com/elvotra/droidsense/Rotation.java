/*
 * Draws a textured globe with OpenGL ES that turns with the device, and prints azimuth, pitch and
 * roll as numbers. The inner renderer is both the GLSurfaceView renderer and the sensor listener.
 * Sensor callbacks write a shared 4x4 rotation matrix and the text views, and each frame
 * multiplies the model-view matrix by that matrix before drawing the globe. It uses the rotation
 * vector sensor when one exists; otherwise it combines accelerometer and magnetometer readings.
 * The activity must set its content view and sensor manager before building the renderer, and it
 * starts and stops sensor delivery and the GL view together.
 */
package com.elvotra.droidsense;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Rotation extends Activity {

	private GLSurfaceView mGLSurfaceView;
	private SensorManager mSensorManager;
	private EarthRenderer mRenderer;

	/**
	 * Reads the outer activity's sensor manager and views, so it can only be built inside Rotation
	 * after setContentView and after mSensorManager is assigned.
	 */
	class EarthRenderer implements GLSurfaceView.Renderer, SensorEventListener {

		private float mAngle;
		private float mTransY;
		public static final int X_VALUE = 0;
		public static final int Y_VALUE = 1;
		public static final int Z_VALUE = 2;
		/**
		 * 4x4 matrix filled by the sensor callbacks and read each frame through glMultMatrixf; it
		 * starts as identity, so the globe is drawn unrotated until the first sensor event.
		 */
		private final float[] mRotationMatrix = new float[16];
		
		Earth m_Earth;
		Earth m_Sun;
		public Context myAppcontext;
		private int rotateVectLength;
	    private Sensor mRotationVectorSensor;
	    private Sensor mAccelerometer;
	    private Sensor mMagnetometer;
	    private TextView tvX;
	    private TextView tvY;
	    private TextView tvZ;
	    
		public static final int SS_SUNLIGHT = (GL10.GL_LIGHT0);
		public static final int SS_FILLLIGHT1 = (GL10.GL_LIGHT1);
		public static final int SS_FILLLIGHT2 = (GL10.GL_LIGHT2);
		/**
		 * Camera position; execute translates the scene by its negation, and initGeometry sets it
		 * to (0, 0, 5).
		 */
		float[] m_Eyeposition = {0f, 0f, 0f};

		float angle = 0;
	    private int counter = 0, mCounter = 0;
	    private float alpha = 0.5f;
	    private float[] gravityMatrix = new float[3];
	    private float[] geomagneticMatrix = new float[3];
		/**
		 * Set once the first accelerometer sample is kept; until then the fallback path leaves
		 * mRotationMatrix as it was.
		 */
		private boolean sensorReady = false;
	    /**
	     * Allocated on the first rotation vector event, sized from that event's value count, then
	     * reused for later events.
	     */
	    private float[] jRotateVectValues = null;
		
	    
		public EarthRenderer(Context context) {
			myAppcontext = context;
			tvX = (TextView)findViewById(R.id.tv_sphere_x);
	        tvY = (TextView)findViewById(R.id.tv_sphere_y);
	        tvZ = (TextView)findViewById(R.id.tv_sphere_z);
	        
	        // fall back to accelerometer + magnetometer when there is no rotation vector sensor
	        mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	        if (mRotationVectorSensor == null) {
	            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	        }
	        // initial rotation matrix values
	        mRotationMatrix[ 0] = 1;
	        mRotationMatrix[ 5] = 1;
	        mRotationMatrix[10] = 1;
	        mRotationMatrix[15] = 1;
		}
		
		/**
		 * Draws one frame's scene on top of the view transform set in onDrawFrame. With the eye at
		 * z = 5, the translate moves everything to z = -5, and with onDrawFrame's -1 the globe
		 * sits at z = -6 in front of the camera. Each push has a matching pop, so the model-view
		 * matrix leaves as it entered.
		 */
		private void execute(GL10 gl) {
			float earthIncrement = 0.5f;
		    gl.glLightfv(SS_FILLLIGHT1, GL10.GL_POSITION, makeFloatBuffer(new float[] {-8f, 0f, 7.0f, 1f}));
			
			// Enable Z-buffer test
			gl.glEnable(GL10.GL_DEPTH_TEST);
			
			// Background
			gl.glClearColor(0.85f, 0.85f, 0.85f, 1f);
			
			// Clear color buffer
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glPushMatrix();
			
			// Apply a translation to the whole scene, according to the position of the camera.
			gl.glTranslatef(-m_Eyeposition[0], -m_Eyeposition[1], -m_Eyeposition[2]);

			// Set again each frame because a light position is transformed by the current
			// model-view matrix; here it lands at the translated origin, where the globe is.
			gl.glLightfv(SS_SUNLIGHT, GL10.GL_POSITION, makeFloatBuffer(new float[] {0f, 0f, 0f, 1f}));
			
			gl.glEnable(SS_FILLLIGHT1);
			gl.glEnable(SS_FILLLIGHT2);

			// Make earth
			gl.glPushMatrix();
			
			angle+=earthIncrement;
			
			// Applying the sensor matrix inside its own push/pop rotates only the globe, not the
			// lights placed above.
			gl.glMultMatrixf(mRotationMatrix, 0);
			executePlanet(m_Earth, gl);

			gl.glPopMatrix();

			gl.glPopMatrix(); // Reset the matrix.  Go back to the origin.		
		}

		/**
		 * Executes the drawing of a planet at its position
		 * @param m_Planet planet to be drawn
		 * @param gl opengl context
		 */
		private void executePlanet(Earth m_Planet, GL10 gl) {
			float x = m_Planet.m_Pos[0];
			float y = m_Planet.m_Pos[1];
			float z = m_Planet.m_Pos[2];

			// Move planet to its position
			gl.glPushMatrix();
			gl.glTranslatef(x, y, z);

			// Draw it
			m_Planet.draw(gl);

			// Reset the matrix to the state it had before changing its position
			gl.glPopMatrix();
		}
		
		/**
		 * Runs on the GL thread for each frame: it resets the model-view to identity and applies a
		 * fixed view offset before execute draws the scene.
		 */
		public void onDrawFrame(GL10 gl) {
			// Clear color and depth buffers
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			gl.glClearColor(0.85f, 0.85f, 0.85f, 1f);    // Background

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			
			gl.glTranslatef(0, (float) Math.sin(mTransY), -1.0f);
			gl.glRotatef(mAngle, 1, 0, 0);
			gl.glRotatef(mAngle, 0, 1, 0);
			
			execute(gl);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height); //Values defining the viewport
			float ratio;
			float myNear = 0.1f;
			float myFar = 1000.0f;
			float radians = 0.6125574f;          // Field of view in radians

			gl.glEnable(GL10.GL_NORMALIZE);             // Allows use of normalized normals
			ratio = (float)width / (float)height;        // Window aspect ratio
			gl.glMatrixMode(GL10.GL_PROJECTION);
			float scaleFactor = myNear * (float)Math.tan(radians/3.0f);

			// scaleFactor is the half-width of the near plane, and the vertical half-extent is
			// divided by the aspect ratio; on a 1080x1920 surface the ratio is 0.5625, so the
			// frustum is about 1.78 times taller than it is wide.
			gl.glFrustumf(-scaleFactor, scaleFactor, -scaleFactor/ratio, scaleFactor/ratio, myNear, myFar);

			// Reset matrix
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		/**
		 * Initializes the geometry and textures of the objects
		 * @param gl opengl context
		 */
		private void initGeometry(GL10 gl) {
			m_Eyeposition[0] = 0f;
			m_Eyeposition[1] = 0f;
			m_Eyeposition[2] = 5f;

			int texture = R.drawable.earth_light;
			int normals = R.drawable.earth_normal_hc;
			// Built here because its constructor takes the GL context, which only exists once the
			// surface has been created.
			m_Earth = new Earth(50,50,1, 1, gl, myAppcontext,true, texture, normals);
			m_Earth.setPosition(0, 0, 0);
		}

		/**
		 * Initializes the objects lighting.
		 * @param gl opengl context
		 */
		private void initLighting(GL10 gl) {
			// Light values 
			float[] preset_Dimblue   = new float[] { 0.0f, 0.0f, 0.2f, 1.0f };

			// Light values: Sun light
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, makeFloatBuffer(new float[] {0, 0, 0, 1}));
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, makeFloatBuffer(new float[] {1, 1, 1, 1}));  // White diffuse
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, makeFloatBuffer(new float[] {1, 1, 0, 1}));
			
			// Light values: Fill light
			gl.glLightfv(SS_FILLLIGHT1, GL10.GL_POSITION, makeFloatBuffer(new float[] {-15, 15, 0, 1}));
			gl.glLightfv(SS_FILLLIGHT1, GL10.GL_DIFFUSE, makeFloatBuffer(preset_Dimblue));
			gl.glLightfv(SS_FILLLIGHT1, GL10.GL_SPECULAR, makeFloatBuffer(new float[] {0, 0.5f, 0.5f, 1}));  // Cyan

			// Light values: Fill light
			gl.glLightfv(SS_FILLLIGHT2, GL10.GL_POSITION, makeFloatBuffer(new float[] {-10, -4, 1, 1}));
			gl.glLightfv(SS_FILLLIGHT2, GL10.GL_SPECULAR, makeFloatBuffer(new float[] {0.75f, 0.0f, 0.25f, 1f}));
			gl.glLightfv(SS_FILLLIGHT2, GL10.GL_DIFFUSE, makeFloatBuffer(preset_Dimblue));

			// Global scene props
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, makeFloatBuffer(new float[]{0f, 1f, 1f, 1f}));
			gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 25.0f);
			gl.glShadeModel(GL10.GL_SMOOTH);  
			gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, GL10.GL_FALSE);
			gl.glEnable(GL10.GL_LIGHTING);

			// Properties to fill light
			gl.glEnable(SS_SUNLIGHT);
			gl.glEnable(SS_FILLLIGHT1);
			gl.glEnable(SS_FILLLIGHT2);
			// Clears the transform on the current matrix stack; onDrawFrame reloads identity on
			// the model-view each frame anyway.
			gl.glLoadIdentity();
		}

		/* Called whenever the surface is created. */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Runs whenever the GL context is created or recreated, so the geometry and lights are
			// rebuilt each time.
			initGeometry(gl);           // Initialize the planetary objects
			initLighting(gl);       // Initialize the light and hint

			// Perspective hint
			gl.glDisable(GL10.GL_DITHER);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
			// Back-face culling skips the sphere's far-side triangles.
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GL10.GL_BACK);
			gl.glShadeModel(GL10.GL_SMOOTH);
			
			gl.glEnable(GL10.GL_DEPTH_TEST);
		}
		
		protected FloatBuffer makeFloatBuffer(float[] arr) {
			// Four bytes per float, in direct, native-order storage that the GL calls read from;
			// resetting the position makes them start at the first value.
			ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
			bb.order(ByteOrder.nativeOrder());
			FloatBuffer fb = bb.asFloatBuffer();
			fb.put(arr);
			fb.position(0);
			return fb;
		}
		
	    public void start() {        
	        // Only one source is registered: the rotation vector sensor if the constructor found
	        // one, otherwise both fallback sensors.
	        if (mRotationVectorSensor != null) {
	        	mSensorManager.registerListener(this, mRotationVectorSensor, 10000); // 10 ms
	        } else {
	        	mSensorManager.registerListener(this, mAccelerometer, 10000);
	        	mSensorManager.registerListener(this, mMagnetometer, 10000);
	        }
	    }
	    
	    public void stop() {
	    	// Unregisters every sensor this listener holds, whichever branch start took.
	    	mSensorManager.unregisterListener(this);
	    }

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
				// Sized once: 3 or 4 values are kept as they are, and a 5-value event is cut to
				// its first 4 before going to getRotationMatrixFromVector.
				if (jRotateVectValues == null) {
					rotateVectLength = event.values.length;
					
					if (rotateVectLength == 3) {
						jRotateVectValues = new float[rotateVectLength];
					}
					
					if (rotateVectLength == 4) {
						jRotateVectValues = new float[rotateVectLength];
					}
					else if (rotateVectLength == 5) {
						rotateVectLength--;
						jRotateVectValues = new float[rotateVectLength];
					}
				}
				
				for (int i=0; i<rotateVectLength; i++) {
					jRotateVectValues[i] = event.values[i];
				}
		        
		        // With a 16-element target, the platform fills a 4x4 matrix, which is the form
		        // glMultMatrixf in execute expects.
		        SensorManager.getRotationMatrixFromVector(mRotationMatrix, jRotateVectValues);
		        
		        float[] xyzValues = new float[3];
			    SensorManager.getOrientation(mRotationMatrix, xyzValues);
			    // getOrientation gives azimuth, pitch and roll in radians; multiplying by 100,
			    // rounding, then dividing keeps two decimals, so 1.23456 becomes 123 and then
			    // 1.23.
			    tvX.setText("" + Math.round(xyzValues[X_VALUE] * 100.0f) / 100.0f);
			    tvY.setText("" + Math.round(xyzValues[Y_VALUE] * 100.0f) / 100.0f);
			    tvZ.setText("" + Math.round(xyzValues[Z_VALUE] * 100.0f) / 100.0f);
			}
			else {
				float[] inclinationMatrix = new float[16];
			    inclinationMatrix[0] = 1;
			    inclinationMatrix[4] = 1;
			    inclinationMatrix[8] = 1;
			    inclinationMatrix[12] = 1;
			      
			    // Each counter takes one event in ten: this one, then the tenth after it.
			    if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && counter++%10 == 0) {
			      counter = 1;
			      gravityMatrix = event.values.clone();
			      gravityMatrix[0] = ((alpha)*gravityMatrix[0])+((1-alpha)*(event.values[0]));
			      gravityMatrix[1] = ((alpha)*gravityMatrix[1])+((1-alpha)*(event.values[1]));
			      gravityMatrix[2] = ((alpha)*gravityMatrix[2])+((1-alpha)*(event.values[2]));
			      sensorReady = true;
			    }
			      
			    if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && mCounter++%10 == 0) {
			      mCounter = 1;
			      geomagneticMatrix = event.values.clone();
			      geomagneticMatrix[0] = ((alpha)*geomagneticMatrix[0])+((1-alpha)*(event.values[0]));
			      geomagneticMatrix[1] = ((alpha)*geomagneticMatrix[1])+((1-alpha)*(event.values[1]));
			      geomagneticMatrix[2] = ((alpha)*geomagneticMatrix[2])+((1-alpha)*(event.values[2]));
			    }
			      
			    // Until the first accelerometer sample is kept, the previous matrix stays in
			    // place, which at the start is the identity set in the constructor.
			    if(sensorReady)
			      SensorManager.getRotationMatrix(mRotationMatrix, inclinationMatrix, gravityMatrix, geomagneticMatrix);
			    
			    // Orientation is recomputed on every event, even when neither sample was kept, so
			    // the text repeats the angles of the current matrix.
			    float[] xyzValues = new float[3];
			    SensorManager.getOrientation(mRotationMatrix, xyzValues);
			    
			    tvX.setText("" + Math.round(xyzValues[X_VALUE] * 100.0f) / 100.0f);
			    tvY.setText("" + Math.round(xyzValues[Y_VALUE] * 100.0f) / 100.0f);
			    tvZ.setText("" + Math.round(xyzValues[Z_VALUE] * 100.0f) / 100.0f);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the main view
		setContentView(R.layout.sphere_layout);
	
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// mSensorManager must be assigned first because the renderer's constructor queries it, and
		// setContentView must come before it for the text view lookups.
		mRenderer = new EarthRenderer(getApplicationContext());
		mGLSurfaceView = (GLSurfaceView) findViewById(R.id.sphere_view);
		// setRenderer starts the GL thread, which calls onSurfaceCreated, then onSurfaceChanged,
		// then onDrawFrame repeatedly.
		mGLSurfaceView.setRenderer(mRenderer);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sensor delivery and GL rendering resume together here, and onPause stops both.
		mRenderer.start();
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRenderer.stop();
		mGLSurfaceView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
