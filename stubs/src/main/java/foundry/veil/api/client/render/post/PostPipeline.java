// Stand-in for the shader library's PostPipeline: named uniforms that keep the value last set.
package foundry.veil.api.client.render.post;

import java.util.HashMap;
import java.util.Map;

public class PostPipeline {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public Uniform getUniformSafe(String name) {
        return uniforms.computeIfAbsent(name, n -> new Uniform());
    }

    public static class Uniform {
        private float[] values = new float[0];

        public void setFloat(float value) {
            values = new float[]{value};
        }

        public void setFloats(float... values) {
            this.values = values.clone();
        }

        public float[] getFloats() {
            return values;
        }
    }

    public static class Context {
    }
}
