// The native side of com.zaltatro.talking.media.SoundStretch, on SoundTouch.
// Each Java object owns one Stretcher, kept in a table; the Java int mNativeContext holds
// its slot number + 1 (0 means none), never a pointer.

#include <jni.h>
#include <SoundTouch.h>

#include <cstdio>
#include <cstring>
#include <exception>
#include <mutex>
#include <vector>

using soundtouch::SoundTouch;
using soundtouch::SAMPLETYPE;

namespace {

struct Stretcher {
  std::mutex lock;  // setupProcessData (UI thread) may meet process_short (effect thread)
  SoundTouch st;
};

std::mutex tableLock;
std::vector<Stretcher*> table;
jfieldID contextField = 0;
bool debug = false;

void logf(const char* msg, const char* arg) {
  if (debug) fprintf(stderr, "SoundStretch: %s %s\n", msg, arg ? arg : "");
}

inline SAMPLETYPE fromShort(short s) {
#ifdef SOUNDTOUCH_INTEGER_SAMPLES
  return s;
#else
  return s / 32768.0f;
#endif
}

inline short toShort(SAMPLETYPE v) {
#ifdef SOUNDTOUCH_INTEGER_SAMPLES
  return v;
#else
  float f = v * 32768.0f;
  if (f > 32767.0f) return 32767;
  if (f < -32768.0f) return -32768;
  return (short)(f < 0 ? f - 0.5f : f + 0.5f);
#endif
}

// Settings for speech, as SoundTouch's own soundstretch tool uses with -speech.
void configure(SoundTouch& st, int rate, int channels, float tempo, float pitch, float rateChange) {
  st.setSampleRate(rate);
  st.setChannels(channels);
  st.setTempoChange(tempo);
  st.setPitchSemiTones(pitch);
  st.setRateChange(rateChange);
  st.setSetting(SETTING_USE_QUICKSEEK, 1);
  st.setSetting(SETTING_USE_AA_FILTER, 1);
  st.setSetting(SETTING_SEQUENCE_MS, 40);
  st.setSetting(SETTING_SEEKWINDOW_MS, 15);
  st.setSetting(SETTING_OVERLAP_MS, 8);
}

jfieldID field(JNIEnv* env, jobject thiz) {
  if (contextField == 0) {
    jclass cls = env->GetObjectClass(thiz);
    contextField = env->GetFieldID(cls, "mNativeContext", "I");
  }
  return contextField;
}

Stretcher* get(JNIEnv* env, jobject thiz) {
  jint slot = env->GetIntField(thiz, field(env, thiz));
  std::lock_guard<std::mutex> g(tableLock);
  if (slot <= 0 || slot > (jint)table.size()) return 0;
  return table[slot - 1];
}

// Moves everything SoundTouch has ready onto the end of out.
void drain(SoundTouch& st, int channels, std::vector<short>& out) {
  SAMPLETYPE buf[4096];
  uint frames = sizeof(buf) / sizeof(buf[0]) / channels;
  uint n;
  while ((n = st.receiveSamples(buf, frames)) > 0) {
    for (uint i = 0; i < n * channels; i++) out.push_back(toShort(buf[i]));
  }
}

// Little-endian helpers for WAV files.
unsigned u16(const unsigned char* p) { return p[0] | (p[1] << 8); }
unsigned u32(const unsigned char* p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned)p[3] << 24); }
void put16(unsigned char* p, unsigned v) { p[0] = v; p[1] = v >> 8; }
void put32(unsigned char* p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

// Reads a 16-bit PCM WAV; on success leaves file positioned at the data, dataBytes set.
bool readHeader(FILE* f, int& rate, int& channels, unsigned& dataBytes) {
  unsigned char h[12];
  if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return false;
  bool haveFmt = false;
  unsigned char c[8];
  while (fread(c, 1, 8, f) == 8) {
    unsigned size = u32(c + 4);
    if (!memcmp(c, "fmt ", 4)) {
      unsigned char fmt[16];
      if (size < 16 || fread(fmt, 1, 16, f) != 16) return false;
      unsigned tag = u16(fmt);
      channels = u16(fmt + 2);
      rate = u32(fmt + 4);
      if ((tag != 1 && tag != 0xFFFE) || u16(fmt + 14) != 16) return false;
      if (channels < 1 || channels > SOUNDTOUCH_MAX_CHANNELS || rate <= 0) return false;
      haveFmt = true;
      size -= 16;
    } else if (!memcmp(c, "data", 4)) {
      dataBytes = size;
      return haveFmt;
    }
    if (fseek(f, size + (size & 1), SEEK_CUR) != 0) return false;
  }
  return false;
}

bool writeWav(const char* path, int rate, int channels, const std::vector<short>& samples) {
  FILE* f = fopen(path, "wb");
  if (!f) return false;
  unsigned dataBytes = samples.size() * 2;
  unsigned char h[44];
  memcpy(h, "RIFF", 4); put32(h + 4, 36 + dataBytes); memcpy(h + 8, "WAVEfmt ", 8);
  put32(h + 16, 16); put16(h + 20, 1); put16(h + 22, channels); put32(h + 24, rate);
  put32(h + 28, rate * channels * 2); put16(h + 32, channels * 2); put16(h + 34, 16);
  memcpy(h + 36, "data", 4); put32(h + 40, dataBytes);
  bool ok = fwrite(h, 1, 44, f) == 44;
  for (size_t i = 0; ok && i < samples.size(); i++) {
    unsigned char b[2];
    put16(b, (unsigned short)samples[i]);
    ok = fwrite(b, 1, 2, f) == 2;
  }
  return fclose(f) == 0 && ok;
}

void processFile(const char* src, const char* dst, float tempo, float pitch, float rateChange) {
  FILE* in = fopen(src, "rb");
  if (!in) {
    logf("no such file", src);
    return;
  }
  int rate = 0, channels = 0;
  unsigned dataBytes = 0;
  if (!readHeader(in, rate, channels, dataBytes)) {
    logf("not a 16-bit PCM wav", src);
    fclose(in);
    return;
  }
  SoundTouch st;
  configure(st, rate, channels, tempo, pitch, rateChange);
  std::vector<short> out;
  std::vector<SAMPLETYPE> samples;
  unsigned char buf[8192];
  unsigned left = dataBytes;  // 0 or 0xFFFFFFFF from streaming writers: read to the end
  bool toEnd = dataBytes == 0 || dataBytes == 0xFFFFFFFFu;
  unsigned frameBytes = 2 * channels;
  size_t want = sizeof(buf) / frameBytes * frameBytes;
  size_t got;
  while ((toEnd || left > 0) && (got = fread(buf, 1, toEnd || left > want ? want : left, in)) > 0) {
    if (!toEnd) left -= got;
    unsigned frames = got / frameBytes;
    samples.resize(frames * channels);
    for (unsigned i = 0; i < frames * channels; i++) samples[i] = fromShort((short)u16(buf + 2 * i));
    st.putSamples(samples.data(), frames);
    drain(st, channels, out);
  }
  fclose(in);
  st.flush();
  drain(st, channels, out);
  if (!writeWav(dst, rate, channels, out)) logf("cannot write", dst);
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_zaltatro_talking_media_SoundStretch_native_1init(JNIEnv* env, jclass cls) {
  if (contextField == 0) contextField = env->GetFieldID(cls, "mNativeContext", "I");
}

JNIEXPORT void JNICALL Java_com_zaltatro_talking_media_SoundStretch_setDebuggle(JNIEnv*, jclass, jboolean on) {
  debug = on;
}

// weak_this is not kept: nothing calls back into Java.
JNIEXPORT void JNICALL Java_com_zaltatro_talking_media_SoundStretch_native_1setup(JNIEnv* env, jobject thiz, jobject) {
  Stretcher* s = new Stretcher();
  configure(s->st, 8000, 1, 0, 0, 0);
  jint slot;
  {
    std::lock_guard<std::mutex> g(tableLock);
    size_t i = 0;
    while (i < table.size() && table[i]) i++;
    if (i == table.size()) table.push_back(0);
    table[i] = s;
    slot = (jint)i + 1;
  }
  env->SetIntField(thiz, field(env, thiz), slot);
}

JNIEXPORT void JNICALL Java_com_zaltatro_talking_media_SoundStretch_native_1finalize(JNIEnv* env, jobject thiz) {
  jfieldID fid = field(env, thiz);
  jint slot = env->GetIntField(thiz, fid);
  Stretcher* s = 0;
  {
    std::lock_guard<std::mutex> g(tableLock);
    if (slot > 0 && slot <= (jint)table.size()) {
      s = table[slot - 1];
      table[slot - 1] = 0;
    }
  }
  env->SetIntField(thiz, fid, 0);
  if (s) {
    s->lock.lock();  // wait for a call still running on it
    s->lock.unlock();
    delete s;
  }
}

JNIEXPORT void JNICALL Java_com_zaltatro_talking_media_SoundStretch_native_1setupProcessData(
    JNIEnv* env, jobject thiz, jint sampleRate, jint channels, jfloat tempo, jfloat pitch, jfloat rate) {
  Stretcher* s = get(env, thiz);
  if (!s || sampleRate <= 0 || channels < 1 || channels > SOUNDTOUCH_MAX_CHANNELS) return;
  std::lock_guard<std::mutex> g(s->lock);
  try {
    s->st.clear();
    configure(s->st, sampleRate, channels, tempo, pitch, rate);
  } catch (const std::exception& e) {
    logf("setup failed:", e.what());
  }
  if (debug) fprintf(stderr, "SoundStretch: setup %d Hz, %d ch, tempo %g, pitch %g, rate %g\n",
                     (int)sampleRate, (int)channels, tempo, pitch, rate);
}

// Each call is a whole chunk: put, flush, take everything out, so the chunk comes back whole.
JNIEXPORT jshortArray JNICALL Java_com_zaltatro_talking_media_SoundStretch_native_1process_1short(
    JNIEnv* env, jobject thiz, jshortArray data) {
  std::vector<short> out;
  Stretcher* s = get(env, thiz);
  if (s && data) {
    std::lock_guard<std::mutex> g(s->lock);
    int channels = s->st.numChannels();
    jsize len = env->GetArrayLength(data);
    unsigned frames = len / channels;
    std::vector<short> in(len);
    env->GetShortArrayRegion(data, 0, len, in.data());
    std::vector<SAMPLETYPE> samples(frames * channels);
    for (size_t i = 0; i < samples.size(); i++) samples[i] = fromShort(in[i]);
    try {
      if (frames > 0) {
        s->st.putSamples(samples.data(), frames);
        s->st.flush();
        drain(s->st, channels, out);
      }
      s->st.clear();
    } catch (const std::exception& e) {
      logf("process failed:", e.what());
    }
  }
  jshortArray result = env->NewShortArray(out.size());
  if (result && !out.empty()) env->SetShortArrayRegion(result, 0, out.size(), out.data());
  return result;
}

JNIEXPORT void JNICALL Java_com_zaltatro_talking_media_SoundStretch_native_1process__Ljava_lang_String_2Ljava_lang_String_2FFF(
    JNIEnv* env, jobject, jstring src, jstring dst, jfloat tempo, jfloat pitch, jfloat rate) {
  if (!src || !dst) return;
  const char* s = env->GetStringUTFChars(src, 0);
  const char* d = env->GetStringUTFChars(dst, 0);
  if (s && d) {
    try {
      processFile(s, d, tempo, pitch, rate);
    } catch (const std::exception& e) {
      logf("process failed:", e.what());
    }
  }
  if (s) env->ReleaseStringUTFChars(src, s);
  if (d) env->ReleaseStringUTFChars(dst, d);
}

}  // extern "C"
