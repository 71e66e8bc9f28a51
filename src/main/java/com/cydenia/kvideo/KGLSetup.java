package com.cydenia.kvideo;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.zalnoria.mirroring.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.egl.EGLContext;

/**
 * This is a helper class to set up an OpenGL shader program.
 * 
 */
public class KGLSetup {
	private static final String TAG = "KGLSetup";
	private int _program = 0;
	private int _vshader = 0;
	private int _fshader = 0;
	/**
	 * Holds the SamplerY, SamplerU and SamplerV locations in that order, matching texture units 0,
	 * 1 and 2.
	 */
	private int[] uniforms = new int[3];
	private Context _context = null;
	/**
	 * Set to true only after a successful link; cleanupProgram and setupForUse act only while it
	 * is true.
	 */
	public Boolean loaded = false;
	public EGLContext glcontext = null;
	
	
	/**
	 * Constructor. We need a context to read shader files in the package resources.
	 * @param context
	 */
	public KGLSetup(Context context) {
		_context = context;
	}
	
	/**
	 * Loads one vertex or fragment shader.
	 * 
	 * @param shaderType Should be GLES20.GL_VERTEX_SHADER or GLES20.GL_FRAGMENT_SHADER
	 * @param source The text of the shader.
	 * @return A reference to the shader.
	 */
	private int loadShader(int shaderType, String source) {
		int shader;
		
		shader = GLES20.glCreateShader(shaderType);
		// A zero handle means no shader object was created and is returned as the failure value.
		if(shader != 0) {
			int[] compiled = new int[1];
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			GLES20.glGetShaderiv(shader,  GLES20.GL_COMPILE_STATUS, compiled, 0);
			if(compiled[0] == 0) {
				Log.e(TAG, "Could not compile shader " + shaderType + ":");
				Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;		
	}
	
	
	/**
	 * Loads and initializes a program that is composed of vertex and fragment
	 * shaders, and which would be uploaded to the GPU with glProgram(). The shaders
	 * can be saved anywhere, but are currently assumed to reside in the package
	 * file resources (res/raw/vshader and res/raw/fshader). 
	 *  
	 * @return A zero if successful, a non-zero value if failed.
	 */
	public int loadupProgram() {
		StringBuffer vshadertext = new StringBuffer();
		StringBuffer fshadertext = new StringBuffer();
		InputStream is;
		
		//Read the shader files in the package resources
		try {
			is = _context.getResources().openRawResource(R.raw.vshader); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();
		    while (line != null) {
		        vshadertext.append(line +"\n");
		        line = reader.readLine();
		    }
		    reader.close();
		    // Drops the newline appended after the last line. An empty resource leaves the buffer
		    // empty, so this throws and the catch below logs it; after an empty vertex resource
		    // the fragment resource is not read.
		    vshadertext.deleteCharAt(vshadertext.length()-1);
			
			is = _context.getResources().openRawResource(R.raw.fshader); 
			reader = new BufferedReader(new InputStreamReader(is));
			line = reader.readLine();
		    while (line != null) {
		        fshadertext.append(line +"\n");
		        line = reader.readLine();
		    }
		    reader.close();
		    fshadertext.deleteCharAt(fshadertext.length()-1);
		} catch (Exception e) {
			Log.d(TAG, "Could not read shader: " + e.getLocalizedMessage());
		}
		
	    if((_vshader = loadShader(GLES20.GL_VERTEX_SHADER, vshadertext.toString())) == 0) {
	    	return -1;
	    }
	    	
	    if((_fshader = loadShader(GLES20.GL_FRAGMENT_SHADER, fshadertext.toString())) == 0) {
	    	GLES20.glDeleteShader(_vshader);
	    	return -1;
	    }

	    _program = GLES20.glCreateProgram();
	    if(_program != 0) {
	    	GLES20.glAttachShader(_program, _vshader);
	    	checkGlError("glAttachShader VS " + toString());
	    	GLES20.glAttachShader(_program, _fshader);
	    	// Attribute locations bind only at link time, so these calls must come before
	    	// glLinkProgram. Vertex data must use index 0 for position and 1 for texCoord.
	    	GLES20.glBindAttribLocation(_program, 0, "position");
	    	GLES20.glBindAttribLocation(_program, 1, "texCoord");
	    	checkGlError("glAttachShader PS");
	    	GLES20.glLinkProgram(_program);
	    	int[] linkstatus = new int[1];
	    	GLES20.glGetProgramiv(_program, GLES20.GL_LINK_STATUS, linkstatus, 0);
	    	// On link failure the program is deleted and reset to 0, so getProgram returns 0 and
	    	// loaded stays false.
	    	if(linkstatus[0] != GLES20.GL_TRUE) {
	    		Log.e(TAG, "Could not link _program: ");
	    		Log.e(TAG, GLES20.glGetProgramInfoLog(_program));
	    		GLES20.glDeleteProgram(_program);
	    		GLES20.glDeleteShader(_vshader);
	    		GLES20.glDeleteShader(_fshader);
	    		_program = 0;
	    		return -1;
	    	} else {
	    		//The linking succeeded, retrieve references to the fragment shader variables. The names of these variables
	    		//must match the names in the fragment shader source code.
	    		uniforms[0] = GLES20.glGetUniformLocation(_program, "SamplerY");
	    		uniforms[1] = GLES20.glGetUniformLocation(_program, "SamplerU");
	    		uniforms[2] = GLES20.glGetUniformLocation(_program, "SamplerV");
	    		Log.i(TAG, String.valueOf(uniforms[0]));
	    		Log.i(TAG, String.valueOf(uniforms[1]));
	    		Log.i(TAG, String.valueOf(uniforms[2]));
	    		loaded = true;
	    	}
	    } else {
	    	Log.d("CreateProgram", "Could not create program");
	    	return -1;
	    }
		return 0;		
	}
	
	/**
	 * Deletes the vertex and fragment shader program.
	 */
	public void cleanupProgram() {
		// Clearing loaded means a second call does not delete the program again.
		if(loaded == true) {
			GLES20.glDeleteProgram(_program);
			GLES20.glDeleteShader(_vshader);
			GLES20.glDeleteShader(_fshader);
			loaded = false;
		}
	}
	
	
	/**
	 * Call this before drawing.
	 */
	public void setupForUse() {
		if(loaded == true) {
			GLES20.glUseProgram(_program);
			checkGlError("glUseProgram");
			// Each sampler takes a texture unit number: Y on unit 0, U on 1, V on 2. The plane
			// textures must be bound to GL_TEXTURE0 to GL_TEXTURE2 in that order.
			GLES20.glUniform1i(uniforms[0],  0);
			GLES20.glUniform1i(uniforms[1],  1);
			GLES20.glUniform1i(uniforms[2],  2);
			checkGlError("glUniform1i");
		} else {
			Log.i(TAG, "Shaders are not loaded!");
		}
	}
	
	
	/**
	 * Checks if there has been an OpenGL ES error, and prints a debug information if the error occured.
	 * @param op Debug string.
	 */
	private void checkGlError(String op) {
	    int error;
	    // glGetError returns one flag per call and several may be set, so it loops until all are
	    // cleared.
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        Log.e(TAG, op + ": glError " + error);
	    }
	}

	
	/**
	 * Get the GL program object associated with the shaders.
	 * @return Reference to glProgram object, or zero if not successful.
	 */
	public int getProgram() {
		return _program;
	}
}
