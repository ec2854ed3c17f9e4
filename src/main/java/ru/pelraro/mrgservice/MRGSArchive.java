/*
 * Converts objects to a byte array with Java serialization and back. archive logs and returns null
 * when writing fails, for instance when the object graph holds a value that is not Serializable,
 * and MRGService.encodeMap encrypts its bytes for storage.
 */
package ru.pelraro.mrgservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns serializable values into bytes for storage and back.
 */
public class MRGSArchive {

    public static byte[] archive(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            MRGSLog.error("MRGSArchive cannot archive " + object + ": " + e);
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * Returns null when the bytes are null or unreadable.
     */
    public static Object unarchive(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // Every class the stream names must be on the class path; otherwise
            // ClassNotFoundException, which also gives null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
