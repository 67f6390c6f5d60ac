// Stand-in for the device's shared memory behind MemoryFile, a Robolectric shadow set in
// src/test/resources/robolectric.properties. On a device the name of a MemoryFile only labels the memory,
// so any name is taken; Robolectric's ShadowSharedMemory makes its backing file from the name and refuses
// one holding a '/', such as the path the image cache names a kept picture by. This one keeps the name's
// letters and digits (at most 100) for the file and hands on to Robolectric's.
package org.fenmevex.moml.stub;

import android.os.SharedMemory;
import android.system.ErrnoException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSharedMemory;

import java.io.FileDescriptor;

@Implements(SharedMemory.class)
public class SharedMemoryStandIn extends ShadowSharedMemory {
    @Implementation
    protected static FileDescriptor nCreate(String name, int size) throws ErrnoException {
        String label = name == null ? "" : name.replaceAll("[^A-Za-z0-9]", "_");
        return ShadowSharedMemory.nCreate(label.substring(0, Math.min(label.length(), 100)), size);
    }
}
