/*
 * Shows a lit OpenGL sphere that turns with the device, and prints the device's three orientation
 * angles. The inner renderer draws frames on the GL thread and also listens to the accelerometer
 * and the magnetic sensor. onResume and onPause register and unregister those listeners and resume
 * or pause the surface. Kept sensor readings, one in ten per sensor, are rounded and turned into
 * ROTATION_MATRIX, which onDrawFrame multiplies into the modelview matrix every frame. The
 * renderer must be built after the layout is set and the sensor manager is fetched, because its
 * constructor looks up both views and sensors. onStart and onStop report the activity to
 * EasyTracker.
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

/**
 * OpenGL sphere showing the device orientation.
 */

public class SphereActivity extends Activity {

	private SphereRenderer mRenderer;
	private GLSurfaceView mGLSurfaceView;
	private SensorManager mManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sphere_layout);

		// Fetched before the renderer is built, because the SphereRenderer constructor reads
		// mManager to find its two sensors.
		mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// Built after setContentView so that the constructor's findViewById calls find the three
		// angle TextViews; the surface view then calls the renderer on its own GL thread.
		mRenderer = new SphereRenderer();
		mGLSurfaceView = (GLSurfaceView) findViewById(R.id.sphere_view);
		mGLSurfaceView.setRenderer(mRenderer);
		
		//Keep screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are registered only between onResume and onPause, so no sensor events arrive
		// while the activity is paused.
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
	protected void onStart() {
		super.onStart();
		// EasyTracker records the activity start here and its stop in onStop.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStop(this);
	}

	/** inner class for SphereRenderer */
	class SphereRenderer implements GLSurfaceView.Renderer, SensorEventListener {
		/**
		 * Aliases for the three fixed-function light ids that initLighting configures and enables.
		 */
		public final static int SS_SUNLIGHT = GL10.GL_LIGHT0;
		public final static int SS_FILLLIGHT1 = GL10.GL_LIGHT1;
		public final static int SS_FILLLIGHT2 = GL10.GL_LIGHT2;		
		
		private Sphere sphere;
		/**
		 * A 4x4 matrix in the layout glMultMatrixf reads. onSensorChanged writes it and
		 * onDrawFrame reads it on the GL thread, so both threads share it. It starts as identity,
		 * so the sphere is drawn unrotated until sensor data arrives.
		 */
		private final float ROTATION_MATRIX[] = new float[16]; 
		/* Accelerometer and geomagnetic matrixes */ 
		private float gravityMatrix[] = new float[3];
		/**
		 * Latest kept magnetic reading; it holds zeros until the first magnetic event is taken.
		 */
		private float geomagneticMatrix[] = new float[3];
		private Sensor mAccelerometer;
		private Sensor mGeomagnetic;

		private TextView tvX;
		private TextView tvY;
		private TextView tvZ;

		/**
		 * Becomes true on the first kept accelerometer sample; until then the rotation matrix is
		 * not recomputed.
		 */
		private boolean sensorReady = false;
		/**
		 * Event counters for accelerometer (counter) and magnetic (gCounter) sampling in
		 * onSensorChanged.
		 */
		private int counter = 0;
		private int gCounter = 0;
		
		/** 
		 * Constructor
		 */
		public SphereRenderer() {
			/* Identity matrix init */
			ROTATION_MATRIX[0] = 1.0f;
			ROTATION_MATRIX[5] = 1.0f;
			ROTATION_MATRIX[10] = 1.0f;
			ROTATION_MATRIX[15] = 1.0f;

			tvX = (TextView) findViewById(R.id.tv_sphere_x);
			tvY = (TextView) findViewById(R.id.tv_sphere_y);
			tvZ = (TextView) findViewById(R.id.tv_sphere_z);

			sphere = new Sphere(50, 50, 1, 1);
			mAccelerometer = mManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mGeomagnetic = mManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);			
		}

		/**
		 * Generate buffer for light
		 * 
		 * @param data
		 * @return Array buffer.
		 */
		public FloatBuffer makeFloatBuffer(float[] data) {
			// Four bytes per float, so a 4-element color needs 16 bytes. The GL calls read a
			// direct buffer in native byte order.
			ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
			bb.order(ByteOrder.nativeOrder());
			FloatBuffer fb = bb.asFloatBuffer();
			fb.put(data);
			// put leaves the position at the end of the data; rewinding to 0 makes GL read from
			// the first element.
			fb.position(0);

			return fb;
		}
		
		/**
		 * Init and config lights for illumination. Three sources.
		 * 
		 * @param gl Render context.
		 */
		private void initLighting(GL10 gl) {
		
			// These arrays are converted to FloatBuffers before passing into the GL functions
		   	// This is because only float buffers and arrays are accepted for the GL functions
		   	float[] position = new float[4];
		   	float[] diffuse = new float[4];
		   	float[] specular = new float[4];
		   	
		    	// These are GL material quality properties
		    
		    	float[] whiteBright = new float[4];
		   	whiteBright[0] = 1;
		   	whiteBright[1] = 1;
		   	whiteBright[2] = 1;
		   	whiteBright[3] = 1;
		   	
		   	float[] red     = new float[4];
		   	red[0] = 1;
		   	red[1] = 0;
		   	red[2] = 0;
		   	red[3] = 1;
		   	
		   	float[] redDim  = {0.5f, 0.0f, 0.0f, 1.0f};
		   	
		   	float[] green   = {0.0f, 1.0f, 0.0f, 0.0f};
		   	float[] greenDim  = {0.0f, 0.5f, 0.0f, 0.0f};
		   
		   	float[] blue    = {0.0f, 0.0f, 1.0f, 1.0f};
		   	float[] blueVeryDim = {0.0f, 0.0f, 0.2f, 1.0f};
		   	
		   	float[] yellow  = new float[4];
		   	yellow[0] = 1;
		   	yellow[1] = 1;
		   	yellow[2] = 0;
		   	yellow[3] = 1;
		   	
		
		    	float[] magenta = {1.0f, 0.0f, 1.0f, 1.0f};
		    	float[] burgundy = {0.75f, 0.0f, 0.25f, 1.0f};	
			
			
		    	//Add three lights, each one with its specific position, diffuse and
		    	//specular colors.
			
		    	//Global light configuration (LIGHT0).
		    	position[0] = 0; position[1] = -5; position[2] = 5; position[3] = 1;
		    	// w = 1 makes this a positional light. The position is transformed by the
		    	// modelview matrix current at this call and is not changed by the later per-frame
		    	// rotation, so the lights keep their place while the sphere turns.
		    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, makeFloatBuffer(position));
		    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, makeFloatBuffer(yellow));
		    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, makeFloatBuffer(yellow));	
			    	
		    	//Fist front light configuration (LIGHT1).
		    	position[0] = 10; position[1] = 25; position[2] = 1; position[3] = 1;
		    	// LIGHT1 gets a half-strength cyan diffuse color and a full cyan specular color.
		    	diffuse[0] = 0; diffuse[1] = 0.5f; diffuse[2] = 0.5f; diffuse[3] = 1;
		    	specular[0] = 0; specular[1] = 1; specular[2] = 1; specular[3] = 1;
		    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, makeFloatBuffer(position));
		    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, makeFloatBuffer(diffuse));
		    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPECULAR, makeFloatBuffer(specular));
		    		    	
		    	//Second front light configuration (LIGHT2).
		    	position[0] = -10; position[1] = -4; position[2] = 1; position[3] = 1;
		    	gl.glLightfv(GL10.GL_LIGHT2, GL10.GL_POSITION, makeFloatBuffer(position));
		    	// LIGHT2 reuses the position array, now (-10, -4, 1), and uses pure red for both
		    	// specular and diffuse.
		    	gl.glLightfv(GL10.GL_LIGHT2, GL10.GL_SPECULAR, makeFloatBuffer(red));
		    	gl.glLightfv(GL10.GL_LIGHT2, GL10.GL_DIFFUSE, makeFloatBuffer(red));
		    
		    	// Only LIGHT0 is attenuated. With the default constant factor 1 and linear factor
		    	// 0, its strength is 1/(1 + 0.005·d²), e.g. 1/1.5 ≈ 0.67 at distance 10.
		    	gl.glLightf(GL10.GL_LIGHT0, GL10.GL_QUADRATIC_ATTENUATION, 0.005f);
		    	
		    	//Configure sphere color for both faces.
		    	gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, makeFloatBuffer(whiteBright));
		    	gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, makeFloatBuffer(yellow));
		    	gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 25.0f);
		    	
		    	//Configure general model settings.
		     	gl.glShadeModel(GL10.GL_FLAT);
		    	// Light parameters set above only take effect for the lights that are enabled
		    	// below.
		    	gl.glEnable(GL10.GL_LIGHTING);
		    
		    	//Enable first light (SUN, LIGTH0).
		    	gl.glEnable(SS_SUNLIGHT);
		    	
		        // Two-sided lighting
		        gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 1.0f);
		                                
		     	//Enable first light (LIGTH1).
		     	gl.glEnable(SS_FILLLIGHT1);
		     	
		     	//Enable second light (LIGTH2).
		     	gl.glEnable(SS_FILLLIGHT2);
		    	// Resets whichever matrix is current when lighting setup ends.
		    	gl.glLoadIdentity();
		} 	
		
		/**
		 * Draw current frame, updating sphere object.
		 */
		@Override
		public void onDrawFrame(GL10 gl) {
			
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			// The clear above uses the color that was already set: the dark one from
			// onSurfaceCreated on the first frame, and this light grey on later frames.
			gl.glClearColor(0.87f, 0.87f, 0.87f, 0.05f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			// Moves the sphere back to z = -3.666, inside the frustum set in onSurfaceChanged
			// (near 0.1, far 1000).
			gl.glTranslatef(0, 0, -3.666f);

			// Multiplied after the translation, so the rotation acts about the sphere's own centre
			// before the sphere is moved back.
			gl.glMultMatrixf(ROTATION_MATRIX, 0);

			// Vertex, color and normal arrays are enabled every frame before the sphere draws
			// itself.
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			sphere.draw(gl);
		}

		/**
		 * Surface changed handler.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			
			gl.glViewport(0, 0, width, height);

			final float znear = 0.1f;
			final float zfar = 1000.0f;
			
			// Rescales normals to unit length after transforms, which keeps lighting correct under
			// scaling modelview matrices.
			gl.glEnable(GL10.GL_NORMALIZE);

			// The horizontal half-width stays fixed and the vertical one is divided by aspect. For
			// example, a 1080×1920 view gives aspect 0.5625, which widens the vertical half from
			// 0.039 to about 0.070.
			float aspect = (float)width / (float)height;
			gl.glMatrixMode(GL10.GL_PROJECTION);

			// tan(0.375) ≈ 0.394, so size ≈ 0.0394 at the near plane, which is a horizontal
			// half-angle of 0.375 rad.
			float size = znear * (float) Math.tan(0.375);
			gl.glFrustumf(-size, size, -size / aspect, size / aspect, znear, zfar);
			// Leaves modelview as the current matrix; onDrawFrame also selects it explicitly.
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		/**
		 * Sets up GL state and lights.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glClearColor(0.05f, 0.0f, 0.05f, 1.0f);
			gl.glDisable(GL10.GL_DITHER);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GL10.GL_BACK);
			// initLighting runs after this and switches to GL_FLAT, so flat shading is what stays
			// in effect.
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_DEPTH_TEST);

			// With depth writes off, the depth buffer keeps its cleared values, so hiding the far
			// side of the sphere depends on the back-face culling enabled above.
			gl.glDepthMask(false);
			
			//Init lights.
			initLighting(gl);
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// getOrientation fills this with azimuth, pitch and roll in radians.
			float XYZ[] = new float[3];
			
            final float inclinationMatrix[] = new float[16];
            inclinationMatrix[0] = 1.0f;
            inclinationMatrix[4] = 1.0f;
            inclinationMatrix[8] = 1.0f;
            inclinationMatrix[12] = 1.0f;			
			
			// Each counter takes one event in ten: this one, then the tenth after it.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				if(counter++%10==0)
				{
					counter=1;
					// The values are cloned so that later events cannot change the kept reading
					// through the event's array.
					gravityMatrix = event.values.clone();
					sensorReady = true;
				}
			}
			
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
				if(gCounter++%10==0)
				{
					gCounter=1;
					geomagneticMatrix = event.values.clone();
				}				
			}			

			//Round readings to one decimal before computing the rotation matrix.
			if(sensorReady){

				// Example: 9.81 → round(98.1) = 98 → 9.8.
				gravityMatrix[0] =  Math.round(gravityMatrix[0] * 10.0f)/10.0f;
				gravityMatrix[1] =  Math.round(gravityMatrix[1] * 10.0f)/10.0f;
				gravityMatrix[2] =  Math.round(gravityMatrix[2] * 10.0f)/10.0f;
				
				geomagneticMatrix[0] =  Math.round(geomagneticMatrix[0] * 10.0f)/10.0f;
				geomagneticMatrix[1] =  Math.round(geomagneticMatrix[1] * 10.0f)/10.0f;
				geomagneticMatrix[2] =  Math.round(geomagneticMatrix[2] * 10.0f)/10.0f;
	            // Given a 16-element array, the platform fills the 4x4 form, the same size
	            // glMultMatrixf reads in onDrawFrame.
	            SensorManager.getRotationMatrix(ROTATION_MATRIX, inclinationMatrix, gravityMatrix,  geomagneticMatrix);
			}
			
			// Runs on every event. Before sensorReady the matrix is still identity, which gives 0
			// for all three angles.
			SensorManager.getOrientation(ROTATION_MATRIX, XYZ);

			// Two decimals, e.g. 1.2345 rad → round(123.45) = 123 → 1.23. The listener is
			// registered without a Handler, so events arrive on the main thread, where these view
			// updates are allowed.
			tvX.setText(""+(Math.round(XYZ[0]*100)/100.0f));
			tvY.setText(""+(Math.round(XYZ[1]*100)/100.0f));
			tvZ.setText(""+(Math.round(XYZ[2]*100)/100.0f));
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * Registers the sensor listeners.
		 */
		public void start() {
			// The third argument is a sampling period in microseconds: 10000 µs = 10 ms. With one
			// event in ten kept, each sensor yields about one reading per 100 ms. The system
			// treats the rate only as a hint.
			mManager.registerListener(this, mAccelerometer, 10000);
			mManager.registerListener(this, mGeomagnetic, 10000);
		}

		/**
		 * Unregisters the sensor listeners.
		 */
		public void stop() {
			// Removes this listener from every sensor it was registered for.
			mManager.unregisterListener(this);
		}

	}
}
