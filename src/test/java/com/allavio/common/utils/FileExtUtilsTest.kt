/*
 * Checks that FileExtUtils writes at an offset and lists a folder's files, with and without a name
 * filter.
 */
package com.allavio.common.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class FileExtUtilsTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun writeFileAtAnOffset() {
        val file = File(folder.root, "new.bin")
        // A new file is created, with zeros before the offset.
        FileExtUtils.writeFile(file.path, 2, byteArrayOf(7, 8))
        assertArrayEquals(byteArrayOf(0, 0, 7, 8), file.readBytes())
        // A later write changes only its own bytes, and the file is not truncated.
        FileExtUtils.writeFile(file.path, 1, byteArrayOf(5))
        assertArrayEquals(byteArrayOf(0, 5, 7, 8), file.readBytes())
    }

    @Test
    fun filesOfAFolder() {
        val names = listOf("Log_1.txt", "icc.bin", "old_log")
        names.forEach { File(folder.root, it).writeText("x") }
        // Every file is listed by its full path.
        assertEquals(names.map { File(folder.root, it).absolutePath }.sorted(), FileExtUtils.getFilesAllName(folder.root.path).sorted())
        // The filter matches names that contain it in any case, so "LOG" finds Log_1.txt and
        // old_log.
        assertEquals(listOf("Log_1.txt", "old_log"), FileExtUtils.getFilesAllName(folder.root.path, "LOG").map { File(it).name }.sorted())
        // A missing folder gives an empty list, with or without a filter.
        assertEquals(listOf<String>(), FileExtUtils.getFilesAllName(File(folder.root, "none").path))
        assertEquals(listOf<String>(), FileExtUtils.getFilesAllName(File(folder.root, "none").path, "log"))
    }
}
