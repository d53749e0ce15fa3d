/*
 * Keeps decoded bitmaps in memory by string id and caps their total byte size. The map is a
 * LinkedHashMap in access order, so each get or put moves an entry to the end, and iteration
 * starts at the least recently used one. put keeps a running byte total and then calls checkSize,
 * which evicts from the front until the total fits the limit.
 */
package com.solvonia.hvid.common.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    /**
     * The third constructor argument, true, selects access order rather than insertion order, and
     * checkSize's eviction depends on it.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
            private long size = 0;//current allocated size
            private long limit = 200000; //max memory in bytes

            /**
             * The default cap is a fifth of the heap ceiling; for example, a 256 MB maxMemory
             * gives about 51 MB.
             */
            public MemoryCache(){
            //use a fifth of the max heap size
            setLimit(Runtime.getRuntime().maxMemory()/5);
        }

        public void setLimit(long new_limit){
            limit = new_limit;
        }

        public Bitmap get(String id){
            try{
            if(!cache.containsKey(id))
                return null;
            return cache.get(id);
        }catch(NullPointerException ex){
            ex.printStackTrace();
            return null;
        }
    }

    public void put(String id, Bitmap bitmap){
    	try{
            // The old bitmap's bytes are taken off before it is replaced, so putting the same id
            // twice does not count it twice.
            if(cache.containsKey(id))
                size-=getSizeInBytes(cache.get(id));
            cache.put(id, bitmap);
            size+=getSizeInBytes(bitmap);
            checkSize();
        }catch(Throwable th){
            th.printStackTrace();
        }
    }

    private void checkSize() {
    	// Eviction stops as soon as size is at or below limit, so it removes only as many old
    	// entries as needed. The entry just added is last and goes only if removing every older
    	// one is not enough.
    	if(size>limit){
    		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated  
    		while(iter.hasNext()){
    			Map.Entry<String, Bitmap> entry = iter.next();
    			size-=getSizeInBytes(entry.getValue());
    			iter.remove();
    			if(size <= limit)
    				break;
    		}
		}
    }

    public void clear() {
        try{
            cache.clear();
            size = 0;
        }catch(NullPointerException ex){
            ex.printStackTrace();
        }
    }

    long getSizeInBytes(Bitmap bitmap) {
        if(bitmap == null)
            return 0;
        // Bytes are the row stride times the height; for example, 100x100 ARGB_8888 gives 400 *
        // 100 = 40000. A null bitmap counts as 0, so putting null adds nothing to size.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
