// Stand-in for the weather mod's chunk data: soil moisture in percent.
package dev.protomanly.pmweather.data;

import net.neoforged.neoforge.attachment.AttachmentType;

public class DataAttachments {
    public static final AttachmentType<Float> MOISTURE = AttachmentType.builder(() -> 50f);
}
