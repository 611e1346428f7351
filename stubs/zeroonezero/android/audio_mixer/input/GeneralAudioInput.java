// Stand-in for the zeroonezero audio mixer's GeneralAudioInput: one PCM 16-bit WAV file (mono or
// stereo, any sample rate) and its volume. The mixer decodes it when it starts.
package zeroonezero.android.audio_mixer.input;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class GeneralAudioInput {
    private final String path;
    private float volume = 1f;
    private int sampleRate, channels;
    private short[] samples;

    public GeneralAudioInput(String path) {
        this.path = path;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public double getSeconds() {
        return (double) samples.length / channels / sampleRate;
    }

    /** Reads the RIFF/WAVE header and the 16-bit PCM data; anything else is an IOException. */
    public void decode() throws IOException {
        // Only WAV is read, unlike the library, which decodes compressed formats through the
        // platform's media decoders.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            String riff = tag(in);
            le32(in);
            if (!riff.equals("RIFF") || !tag(in).equals("WAVE")) {
                throw new IOException("not a WAV file: " + path);
            }
            int bits = 0;
            while (true) {
                String chunk = tag(in);
                long size = le32(in) & 0xffffffffL;
                if (chunk.equals("fmt ")) {
                    int format = le16(in);
                    channels = le16(in);
                    sampleRate = le32(in);
                    skip(in, 6);
                    bits = le16(in);
                    skip(in, size - 16 + (size & 1));
                    if ((format != 1 && format != 0xFFFE) || bits != 16 || channels < 1 || channels > 2 || sampleRate <= 0) {
                        throw new IOException("not 16-bit PCM mono or stereo: " + path);
                    }
                } else if (chunk.equals("data") && bits != 0) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buf = new byte[65536];
                    long left = size == 0 ? Long.MAX_VALUE : size;
                    for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) {
                        data.write(buf, 0, n);
                    }
                    byte[] b = data.toByteArray();
                    samples = new short[b.length / 2 / channels * channels];
                    if (samples.length == 0) {
                        throw new IOException("no samples: " + path);
                    }
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
                    }
                    return;
                } else {
                    skip(in, size + (size & 1));
                }
            }
        }
    }

    /**
     * The volume-scaled sample of channel ch at frame outFrame of an output at outRate with
     * outChannels, resampled by nearest frame; past the end it loops or is silent.
     */
    public float sampleAt(long outFrame, int outRate, int outChannels, int ch, boolean loop) {
        int frames = samples.length / channels;
        long f = outFrame * sampleRate / outRate;
        if (f >= frames) {
            if (!loop) {
                return 0f;
            }
            f %= frames;
        }
        int i = (int) f * channels;
        float s;
        if (channels == outChannels) {
            s = samples[i + ch];
        } else if (channels == 1) {
            s = samples[i];
        } else {
            s = (samples[i] + samples[i + 1]) / 2f;
        }
        return s * volume;
    }

    private static String tag(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "US-ASCII");
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        for (; n > 0; n--) {
            if (in.read() < 0) {
                throw new IOException("truncated WAV");
            }
        }
    }

    private static int le16(DataInputStream in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    private static int le32(DataInputStream in) throws IOException {
        return le16(in) | le16(in) << 16;
    }
}
