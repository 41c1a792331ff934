// Stand-in for the weather mod's client events: the client's weather handler and volume shader.
package dev.protomanly.pmweather.event;

import dev.protomanly.pmweather.shaders.post.VolumeShader;
import dev.protomanly.pmweather.weather.WeatherHandler;

import foundry.veil.api.client.render.post.PostPipeline;

public class GameBusClientEvents {
    public static WeatherHandler weatherHandler;
    public static final VolumeShader VOLUME_SHADER = new VolumeShader();
    public static final PostPipeline PIPELINE = new PostPipeline();

    /**
     * Runs the volume shader's setup once per frame.
     */
    public static void onRenderFrame() {
        if (weatherHandler != null) VOLUME_SHADER.pre(PIPELINE, new PostPipeline.Context());
    }
}
