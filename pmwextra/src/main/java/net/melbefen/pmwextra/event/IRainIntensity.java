/*
 * Exposes a storm's rain intensity as a readable and writable float.
 */
package net.melbefen.pmwextra.event;

public interface IRainIntensity {
    float getRainIntensity();

    void setRainIntensity(float rainIntensity);
}
