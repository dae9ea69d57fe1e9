/*
 * Base class for each format's settings. The constructor stores the given index and fills
 * codec_name and quality from the subclass overrides. getValue returns quality unless a subclass
 * overrides it.
 */
package app.audio.encoder;

public abstract class EncoderSettings
{
  public EncoderSettings(int p_encoder_index)
  {
    getClass().getSimpleName();
    this.encoder_index = p_encoder_index;
    // This is set before getDefaultValue runs because the MP3 default reads codec_name.
    this.codec_name = getCodecName();
    this.quality = getDefaultValue();
  }

  public int quality;
  public int encoder_index;
  public String codec_name;

  public abstract String getCodecName();
  public abstract int getMaxValue();
  public abstract int getMinValue();
  public abstract int getDefaultValue();
  public abstract int getLabelResId();
  public abstract String formatValue(int value);
  public abstract String getExtension();

  public int getValue()
  {
    return quality;
  }





}
