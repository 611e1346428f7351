// Stand-in for the zeroonezero audio mixer's AudioMixer: really mixes PCM 16-bit WAV inputs.
// start() decodes every input (an input it can't decode is an IOException); processAsync() mixes
// them on a worker thread into a PCM 16-bit WAV at the output path, in the sample rate and channel
// count of the longest input, and reports progress (0..1) and end to the listener from that thread.
// PARALLEL sums the inputs, each scaled by its volume; with looping on, shorter inputs repeat to
// the longest one's length.
package zeroonezero.android.audio_mixer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import zeroonezero.android.audio_mixer.input.GeneralAudioInput;

public class AudioMixer {
    public enum MixingType { PARALLEL }

    public interface ProcessingListener {
        void onProgress(double progress);

        void onEnd();
    }

    private final String outputPath;
    private final List<GeneralAudioInput> inputs = new ArrayList<>();
    private boolean looping;
    private ProcessingListener listener;
    private int rate, channels;

    public AudioMixer(String outputPath) {
        this.outputPath = outputPath;
    }

    public void addDataSource(GeneralAudioInput input) {
        inputs.add(input);
    }

    public void setMixingType(MixingType mixingType) {
    }

    public void setLoopingEnabled(boolean looping) {
        this.looping = looping;
    }

    public void setProcessingListener(ProcessingListener listener) {
        this.listener = listener;
    }

    public void start() throws IOException {
        if (inputs.isEmpty()) {
            throw new IOException("no input");
        }
        GeneralAudioInput longest = null;
        for (GeneralAudioInput in : inputs) {
            in.decode();
            if (longest == null || in.getSeconds() > longest.getSeconds()) {
                longest = in;
            }
        }
        rate = longest.getSampleRate();
        channels = longest.getChannels();
    }

    public void processAsync() {
        new Thread(() -> {
            try {
                process();
                if (listener != null) {
                    listener.onEnd();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "AudioMixer").start();
    }

    public void release() {
        inputs.clear();
    }

    private void process() throws IOException {
        long total = 0;
        for (GeneralAudioInput in : inputs) {
            total = Math.max(total, (long) Math.ceil(in.getSeconds() * rate));
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath))) {
            long bytes = total * channels * 2;
            out.write("RIFF".getBytes("US-ASCII"));
            le(out, 36 + bytes, 4);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            le(out, 16, 4);
            le(out, 1, 2);
            le(out, channels, 2);
            le(out, rate, 4);
            le(out, (long) rate * channels * 2, 4);
            le(out, channels * 2, 2);
            le(out, 16, 2);
            out.write("data".getBytes("US-ASCII"));
            le(out, bytes, 4);
            long step = Math.max(total / 20, 1);
            for (long f = 0; f < total; f++) {
                for (int ch = 0; ch < channels; ch++) {
                    float sum = 0;
                    for (GeneralAudioInput in : inputs) {
                        sum += in.sampleAt(f, rate, channels, ch, looping);
                    }
                    le(out, Math.round(Math.max(-32768f, Math.min(32767f, sum))), 2);
                }
                if (listener != null && f % step == 0) {
                    listener.onProgress((double) f / total);
                }
            }
        }
    }

    private static void le(OutputStream out, long v, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            out.write((int) (v >> (8 * i)) & 0xff);
        }
    }
}
