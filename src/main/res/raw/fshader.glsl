precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D SamplerY;
uniform sampler2D SamplerU;
uniform sampler2D SamplerV;

void main() {
	float y = 1.164 * (texture2D(SamplerY, v_texCoord).r - 0.0625);
	float u = texture2D(SamplerU, v_texCoord).r - 0.5;
	float v = texture2D(SamplerV, v_texCoord).r - 0.5;
	gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);
}
