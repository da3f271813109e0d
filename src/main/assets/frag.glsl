precision mediump float;

uniform sampler2D u_textureBase;
uniform sampler2D u_textureGroups;
uniform sampler2D u_textureColors;
uniform int u_mode;
varying vec2 v_texCoord;

void main() {
    if (u_mode == 99) {
        // the line art as it is
        gl_FragColor = texture2D(u_textureBase, v_texCoord);
    } else {
        // region id: blue = low byte, green = next byte; the colour table is 256 x 256
        vec3 id = floor(texture2D(u_textureGroups, v_texCoord).rgb * 255.0 + 0.5);
        gl_FragColor = texture2D(u_textureColors, (id.bg + 0.5) / 256.0);
    }
}
