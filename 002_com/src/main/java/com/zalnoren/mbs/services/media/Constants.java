package com.zalnoren.mbs.services.media;

/**
 * This interface contains constants used in this package.
 * 
 */
public interface Constants {

    /*
     * Clip info tag keys.
     */

    /** clip name */
    static final String CLIP_NAME      = "clip.name";

    /** clip author */
    static final String CLIP_AUTHOR    = "clip.author";

    /** name of album in which clip is placed  */
    static final String CLIP_ALBUM     = "clip.album";

    /** type of clip content */
    static final String CLIP_CONTENT   = "clip.content";

    /** clip copyright lines */
    static final String CLIP_COPYRIGHT = "clip.copyright";

    /** software which was used to create clip */
    static final String CLIP_SOFTWARE  = "clip.software";

    /** clip date e.g. when it was created */
    static final String CLIP_DATE      = "clip.date";

    /** comments */
    static final String CLIP_COMMENT   = "clip.comment";

    /*
     * Audio codecs and formats constants.
     */

    static final int AUDIO_MASK_CODEC      = 0xffff0000;
    /**
     * A format code packs the codec in the top 16 bits, bit 15 for signed, bit 14 for big-endian
     * and the sample size in bits in the low 8. E.g. S16LE is 0x00010000|0x8000|0x10 = 0x00018010,
     * and S16BE adds 0x4000 for 0x0001C010.
     */
    static final int AUDIO_MASK_SIGNED     = 0x00008000;
    static final int AUDIO_MASK_BE         = 0x00004000;
    /**
     * Masking with this gives bits per sample: 0x18 in the 24-bit formats is 24, 0x40 in IEEE64 is
     * 64.
     */
    static final int AUDIO_MASK_SIZE       = 0x000000ff;

    static final int AUDIO_CODEC_PCM       = 0x00010000;
    static final int AUDIO_CODEC_IEEE      = 0x00020000;
    static final int AUDIO_CODEC_ULAW      = 0x00030000;
    static final int AUDIO_CODEC_ALAW      = 0x00040000;
    static final int AUDIO_CODEC_G721      = 0x00050000;
    static final int AUDIO_CODEC_G723      = 0x00060000;
    static final int AUDIO_CODEC_G726      = 0x00070000;
    static final int AUDIO_CODEC_MPEG      = 0x00080000;
    static final int AUDIO_CODEC_AC3       = 0x00090000;

    static final int AUDIO_CODEC_GSM610MS  = 0x000a0000;
    static final int AUDIO_CODEC_VORBIS    = 0x000b0000;

    // windows ones
    static final int AUDIO_CODEC_WMA1      = 0x80010000;
    /**
     * The Windows codecs set bit 31, so these values, and any format built on them, are negative
     * ints; compare masked codecs for equality, as ordering with < or > does not follow the
     * listing.
     */
    static final int AUDIO_CODEC_WMA2      = 0x80020000;
    static final int AUDIO_CODEC_ADPCM_MS  = 0x80030000;
    static final int AUDIO_CODEC_ADPCM_IMA = 0x80040000;

    static final int AUDIO_CODEC_VOX_META  = 0x80750000;

    /* AUDIO_FMT_* are supposed to be unique identifiers - to be used e.g.
     * when a sound card is opened to select out of the existing formats.
     * Each one combines a codec, signedness, endianness and sample size.
     */

    static final int AUDIO_FMT_U4          = AUDIO_CODEC_PCM|0x04;
    /**
     * Unsigned formats leave bit 15 clear; U8 is 0x00010008.
     */
    static final int AUDIO_FMT_U8          = AUDIO_CODEC_PCM|0x08;

    static final int AUDIO_FMT_S16LE       = AUDIO_CODEC_PCM|AUDIO_MASK_SIGNED|0x0010;
    static final int AUDIO_FMT_S16BE       = AUDIO_FMT_S16LE | AUDIO_MASK_BE;

    static final int AUDIO_FMT_S24LE       = AUDIO_CODEC_PCM|AUDIO_MASK_SIGNED|0x0018;
    static final int AUDIO_FMT_S24BE       = AUDIO_FMT_S24LE | AUDIO_MASK_BE;

    static final int AUDIO_FMT_S32LE       = AUDIO_CODEC_PCM|AUDIO_MASK_SIGNED|0x0020;
    static final int AUDIO_FMT_S32BE       = AUDIO_FMT_S32LE | AUDIO_MASK_BE;

    static final int AUDIO_FMT_S8          = AUDIO_CODEC_PCM|AUDIO_MASK_SIGNED|0x0008;

    static final int AUDIO_FMT_U16LE       = AUDIO_CODEC_PCM|0x0010;
    static final int AUDIO_FMT_U16BE       = AUDIO_FMT_U16LE | AUDIO_MASK_BE;

    static final int AUDIO_FMT_U24LE       = AUDIO_CODEC_PCM|0x0018;
    static final int AUDIO_FMT_U24BE       = AUDIO_FMT_U24LE | AUDIO_MASK_BE;

    static final int AUDIO_FMT_U32LE       = AUDIO_CODEC_PCM|0x0020;
    static final int AUDIO_FMT_U32BE       = AUDIO_FMT_U32LE | AUDIO_MASK_BE;

    // 32-bit float
    static final int AUDIO_FMT_IEEE32LE    = AUDIO_CODEC_IEEE|AUDIO_MASK_SIGNED|0x0020;
    static final int AUDIO_FMT_IEEE32BE    = AUDIO_FMT_IEEE32LE | AUDIO_MASK_BE;

    // 64-bit double
    static final int AUDIO_FMT_IEEE64LE    = AUDIO_CODEC_IEEE|AUDIO_MASK_SIGNED|0x0040;
    static final int AUDIO_FMT_IEEE64BE    = AUDIO_FMT_IEEE64LE | AUDIO_MASK_BE;

    static final int AUDIO_FMT_AC3         = AUDIO_CODEC_AC3|AUDIO_MASK_SIGNED|0x0010;

    static final int AUDIO_FMT_MPEG        = AUDIO_CODEC_MPEG|AUDIO_MASK_SIGNED|0x0010;

    static final int AUDIO_FMT_ULAW        = AUDIO_CODEC_ULAW|0x0008;
    static final int AUDIO_FMT_ALAW        = AUDIO_CODEC_ALAW|0x0008;

    /*
     * Audio extra data types. The data format contains the RIFF data as in
     * a wave file (including format chunk).
     */

    static final int AUDIO_EXT_WAVE        = 0x0001;

    /*
     * Video formats, as four character codes.
     */

    static final int GRAPH_FMT_RGB         = 'R' | ('G' << 8) | ('B' << 16);
    /**
     * Four character codes are packed first letter in the lowest byte; RGB and BGR have only
     * three, so their top byte is 0.
     */
    static final int GRAPH_FMT_BGR         = 'B' | ('G' << 8) | ('R' << 16);
    static final int GRAPH_FMT_YV12        = 'Y' | ('V' << 8) | ('1' << 16) | ('2' << 24);
    static final int GRAPH_FMT_IYUV        = 'I' | ('Y' << 8) | ('U' << 16) | ('V' << 24);
    static final int GRAPH_FMT_YUY2        = 'Y' | ('U' << 8) | ('Y' << 16) | ('2' << 24);
    static final int GRAPH_FMT_UYVY        = 'U' | ('Y' << 8) | ('V' << 16) | ('Y' << 24);
    static final int GRAPH_FMT_YVYU        = 'Y' | ('V' << 8) | ('Y' << 16) | ('U' << 24);

    // video device capabilities
    static final int VIDEO_DEVICE_CAP_ALPHA      = 0x00000001;
    static final int VIDEO_DEVICE_CAP_YFLIP      = 0x00000002;
    static final int VIDEO_DEVICE_CAP_DDRAW      = 0x00000004;
    /**
     * Shares 0x4 with VIDEO_DEVICE_CAP_DDRAW; the two are told apart only by which device's
     * getCapabilities returned the mask.
     */
    static final int AUDIO_DEVICE_CAP_DSOUND     = 0x00000004;
    static final int VIDEO_DEVICE_CAP_RESERVED   = 0x80000000;

    // video device flags
    static final int GRAPH_FLAG_YFLIP            = 0x00000001;

    // resize options
    static final int GRAPH_RESIZE_ORIG           = 0x00000001;
    /**
     * Resize options are separate bits, like the capability flags.
     */
    static final int GRAPH_RESIZE_DOUBLE         = 0x00000002;
    static final int GRAPH_RESIZE_FULLSCREEN     = 0x00000004;

} // interface
