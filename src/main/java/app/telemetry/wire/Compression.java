/*
 * Deflate-compresses strings or byte arrays and inflates them back, using in-memory streams and a
 * fixed-size work buffer. The string overloads convert with the caller's encoding and delegate to
 * the byte-array methods. Null or empty input gives null rather than an empty array.
 */
package app.telemetry.wire;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * @classDesc: 功能描述：压缩算法 
 */
public class Compression {
  /**
   * Shared static counter set by each compress call to the total bytes produced. It is overwritten
   * by the most recent call from any caller.
   */
  public static int compressedLength = 0;

  /**
   * 将指定内容用Deflater压缩
   * 
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  public static byte[] compress(String string, String encoding)
      throws IOException {
    byte[] input;
    if (!TextUtils.isEmpty(string)) { // 有效字符串
      input = string.getBytes(encoding);
    } else {
      // Null and empty strings both return null without compressing.
      return null;
    }
    return compress(input);
  }

  /**
   * 将指定字节数组用Deflater压缩
   * 
   * @throws IOException
   */
  public static byte[] compress(byte[] input) throws IOException {
    byte[] result = null;
    if (input != null && input.length > 0) {
      // 创建一个新的 compressor
      Deflater compresser = new Deflater();
      compresser.setInput(input);
      compresser.finish();
      // 8192 字节的输出缓冲区
      byte[] output = new byte[8192];
      // Reset before the loop so the count covers only this call's output.
      compressedLength = 0;

      ByteArrayOutputStream bos = null;
      try {
        bos = new ByteArrayOutputStream();
        // The 8192-byte buffer is refilled on each pass; compressing 20000 bytes into 9000 takes
        // two passes of 8192 and 808 bytes.
        while (!compresser.finished()) {
          int len = compresser.deflate(output);
          compressedLength += len;
          bos.write(output, 0, len);
        }

        compresser.end();
      } finally {
        if (null != bos) {
          bos.close();
        }
      } // end of try block
      result = bos.toByteArray();
    }
    return result;
  }

  /**
   * 将指定字节数组用Deflater解压缩，返回解压后内容字符串
   * 
   * @throws UnsupportedEncodingException
   * @throws DataFormatException
   */
  public static String decompressToString(byte[] output,
      String encoding) throws UnsupportedEncodingException,
      DataFormatException {
    byte[] result = decompress(output);
    String resultString = null;
    if (result != null) {
      // Stays null when decompress returns null for null or empty input.
      resultString = new String(result, encoding);
    }
    return resultString;
  }

  /**
   * 将指定字节数组用Deflater解压缩
   * 
   * @throws DataFormatException
   */
  public static byte[] decompress(byte[] output) throws DataFormatException {
    byte[] result = null;
    if (output != null && output.length != 0) {
      // 创建一个新的 decompressor
      Inflater decompresser = new Inflater();
      // 将准备解压缩的字节数组提供给解压缩程序
      decompresser.setInput(output, 0, output.length);
      // 创建一个输出流写入解压缩的字节
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      try {
      // The loop exits when the stream ends, when input runs out, or when a preset dictionary is
      // needed. In the last two cases, whatever was inflated so far is returned without an error.
      while (!decompresser.finished() && !decompresser.needsInput() && !decompresser.needsDictionary()) {
        int len = decompresser.inflate(buf);
        // 变量 len 保存已解压缩字节的数量
        bos.write(buf, 0, len);
      }
      } finally {
        // Runs even if inflate throws DataFormatException, so the Inflater's native resources are
        // released on every path.
        decompresser.end(); // 结束解压缩。当不再使用解压缩程序时，必须调用此方法。
      }
      result = bos.toByteArray();
    }
    return result;
  }
}
