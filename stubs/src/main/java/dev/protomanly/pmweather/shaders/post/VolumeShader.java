// Stand-in for the weather mod's volume shader: sets its own uniforms before each frame.
package dev.protomanly.pmweather.shaders.post;

import dev.protomanly.pmweather.event.GameBusClientEvents;

import foundry.veil.api.client.render.post.PostPipeline;

public class VolumeShader {
    public void pre(PostPipeline pipeline, PostPipeline.Context context) {
        pipeline.getUniformSafe("stormCount").setFloat(GameBusClientEvents.weatherHandler.getStorms().size());
        pipeline.getUniformSafe("time").setFloat(GameBusClientEvents.weatherHandler.getWorld().getGameTime());
    }
}
