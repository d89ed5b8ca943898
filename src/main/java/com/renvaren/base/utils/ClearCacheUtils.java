/*
 * Measures and deletes directory trees without recursion, walking them breadth-first with a queue
 * of directories. getSize adds up file lengths and reports running totals to a SizeListener.
 * deleteDirectory deletes files while walking, then deletes directories deepest-first. The Package
 * wrappers throttle progress callbacks to one per 350 ms and fold in a result from an earlier
 * tree. That lets getCacheSize and deleteCacheDirectory report the internal and external cache
 * directories as one combined total or outcome.
 */
package com.renvaren.base.utils;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;

public class ClearCacheUtils {

    public interface SizeListener {
        void onChange(long size); //存储空间变化时调用

        void onEnd(long size);//结束时回调
    }

    /**
     * A null or missing file gives 0, and a plain file gives its own length. Listener callbacks
     * still fire in both cases.
     */
    public static long getSize(File file, SizeListener sizeListener) {
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) size = file.length();
            else {
                LinkedList<File> linkedList = new LinkedList<>();//参与分层的链表

                File[] files = file.listFiles();//文件下所有的文件、文件夹
                if (files != null) for (File f : files) {
                    if (f.isDirectory()) linkedList.add(f);
                    else {
                        size = size + f.length();
                        if (sizeListener != null) sizeListener.onChange(size);
                    }
                }

                // Each directory taken from the front of the queue adds its subdirectories to the
                // back, so the tree is visited level by level.
                while (!linkedList.isEmpty()) {
                    File[] files2 = linkedList.removeFirst().listFiles();
                    if (files2 != null) for (File f2 : files2) {
                        if (f2.isDirectory()) linkedList.add(f2);
                        else {
                            size = size + f2.length();
                            if (sizeListener != null) sizeListener.onChange(size);
                        }
                    }
                }
            }
        }

        if (sizeListener != null) {
            // Repeats the total because throttling wrappers may have skipped the last running
            // value.
            sizeListener.onChange(size);//修正最后一次偏差
            sizeListener.onEnd(size);//结束时回调
        }
        return size;
    }

    public interface DelListener {
        void onDel(File file);

        void onEnd(boolean isDel);//结束时回调
    }

    public static boolean deleteDirectory(File file, DelListener delListener) {
        if (file != null && file.exists()) {
            if (file.isFile()) file.delete();
            else {
                LinkedList<File> linkedList = new LinkedList<>();//参与分层的链表
                LinkedList<File> linkedList2 = new LinkedList<>();//逆向删掉的链表

                // The root goes into the queue too, so it lands first in linkedList2 and is
                // deleted last.
                linkedList.add(0, file);

                while (linkedList.size() > 0) {
                    File file1 = linkedList.remove(0);
                    File files[] = file1.listFiles();

                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                if (delListener != null) delListener.onDel(files[i]);
                                files[i].delete();
                            } else {
                                linkedList.add(files[i]);
                            }
                        }
                    }

                    // Directories enter linkedList2 parent before child. Deleting in reverse
                    // therefore reaches each directory after its subdirectories, once they are
                    // empty.
                    linkedList2.add(file1);
                }

                for (int i = linkedList2.size() - 1; i >= 0; i--) {
                    if (delListener != null) delListener.onDel(linkedList2.get(i));
                    linkedList2.get(i).delete();
                }
            }

            // The result is taken from whether the root still exists, not from the individual
            // delete calls.
            if (delListener != null) delListener.onEnd(!file.exists());//结束时回调
            return !file.exists();
        }

        // Nothing to delete counts as success.
        if (delListener != null) delListener.onEnd(true);//结束时回调
        return true;
    }

    /**
     * Throttles onChange and adds oldSize to every reported value. The first call always passes,
     * because time starts at 0.
     */
    public static class SizeListenerPackage implements SizeListener {
        private long oldSize;
        private long time;
        private SizeListener listener;

        public SizeListenerPackage(SizeListener listener) {
            this(listener, 0);
        }

        /**
         * @param oldSize  已知的大小
         */
        public SizeListenerPackage(SizeListener listener, long oldSize) {
            this.listener = listener;
            this.oldSize = oldSize;
        }

        @Override
        public void onChange(long size) {
            // Forwards at most one change per 350 ms. onEnd is never throttled, so the final total
            // is always delivered.
            if (listener != null && System.currentTimeMillis() - time > 350) {
                time = System.currentTimeMillis();
                listener.onChange(size + this.oldSize);
            }
        }

        @Override
        public void onEnd(long size) {
            if (listener != null) {
                listener.onEnd(size + oldSize);//结束时回调
            }
        }
    }

    /**
     * Throttles onDel to one call per 350 ms and ANDs oldIsDel into the final outcome.
     */
    public static class DelListenerPackage implements DelListener {
        private boolean oldIsDel;
        private long time;
        private DelListener listener;

        public DelListenerPackage(DelListener listener) {
            this(listener, true);
        }

        /**
         * @param oldIsDel 已知是否能改删除
         */
        public DelListenerPackage(DelListener listener, boolean oldIsDel) {
            this.listener = listener;
            this.oldIsDel = oldIsDel;
        }

        @Override
        public void onDel(File file) {
            if (listener != null && System.currentTimeMillis() - time > 350) {
                time = System.currentTimeMillis();
                listener.onDel(file);
            }
        }

        @Override
        public void onEnd(boolean isDel) {
            if (listener != null) {
                // With oldIsDel false, the result stays false even if this tree was deleted.
                listener.onEnd(oldIsDel && isDel);//结束时回调
            }
        }

    }

    /**
     * 获取当前应用的缓存大小（单位：字节）
     */
    public static long getCacheSize(Context context, SizeListener sizeListener) {
        long size = getSize(context.getCacheDir(), new SizeListenerPackage(sizeListener));
        // The external pass is offset by the internal size, so progress keeps growing. For
        // example, 1000 internal bytes plus a 500-byte external file is reported as 1500. A null
        // external directory adds 0.
        return size + getSize(context.getExternalCacheDir(), new SizeListenerPackage(sizeListener, size));
    }

    /**
     * 删除内部和外部缓存文件夹
     */
    public static boolean deleteCacheDirectory(Context context, DelListener delListener) {
        boolean isDel = deleteDirectory(context.getCacheDir(), new DelListenerPackage(delListener));
        // The internal result is passed both into the external wrapper and into the return value,
        // so a failure in either directory gives false.
        return deleteDirectory(context.getExternalCacheDir(), new DelListenerPackage(delListener, isDel)) && isDel;
    }
}
