// Stand-in for android.graphics.pdf.PdfDocument, which Robolectric lacks: its native document is
// never created, so the first startPage throws "document is closed!". This shadow hands each page
// a real Canvas on a Bitmap (drawn at twice the page size), so the app's own drawing code runs,
// and writeTo writes a plain PDF holding every finished page as one image.
package com.quavotro.anesthesialedger.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pageInfos = mutableListOf<PdfDocument.PageInfo>()
    private val pageBitmaps = mutableListOf<Bitmap>()
    private val open = mutableMapOf<PdfDocument.Page, Bitmap>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth * SCALE, pageInfo.pageHeight * SCALE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { scale(SCALE.toFloat(), SCALE.toFloat()) }
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
        open[page] = bitmap
        return page
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val bitmap = open.remove(page) ?: throw IllegalStateException("invalid page")
        pageInfos += page.info
        pageBitmaps += bitmap
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = pageInfos.toList()

    @Implementation
    fun writeTo(out: OutputStream) {
        val objects = mutableListOf<ByteArray>()
        fun add(body: ByteArray): Int { objects += body; return objects.size }
        fun text(value: String) = value.toByteArray(Charsets.ISO_8859_1)
        val pageIds = mutableListOf<Int>()
        // Object 1 is the catalog and 2 the page tree; they are filled in once the pages exist.
        add(ByteArray(0))
        add(ByteArray(0))
        pageBitmaps.forEachIndexed { index, bitmap ->
            val info = pageInfos[index]
            val rgb = ByteArrayOutputStream()
            DeflaterOutputStream(rgb).use { zip ->
                val row = IntArray(bitmap.width)
                for (y in 0 until bitmap.height) {
                    bitmap.getPixels(row, 0, bitmap.width, 0, y, bitmap.width, 1)
                    for (pixel in row) {
                        zip.write(pixel shr 16 and 0xff)
                        zip.write(pixel shr 8 and 0xff)
                        zip.write(pixel and 0xff)
                    }
                }
            }
            val image = add(
                text("<< /Type /XObject /Subtype /Image /Width ${bitmap.width} /Height ${bitmap.height} /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${rgb.size()} >>\nstream\n") +
                    rgb.toByteArray() + text("\nendstream"),
            )
            val drawing = text("q ${info.pageWidth} 0 0 ${info.pageHeight} 0 0 cm /Im Do Q")
            val content = add(text("<< /Length ${drawing.size} >>\nstream\n") + drawing + text("\nendstream"))
            pageIds += add(
                text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] /Resources << /XObject << /Im $image 0 R >> >> /Contents $content 0 R >>"),
            )
        }
        objects[0] = text("<< /Type /Catalog /Pages 2 0 R >>")
        objects[1] = text("<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pageIds.size} >>")

        val pdf = ByteArrayOutputStream()
        pdf.write(text("%PDF-1.4\n"))
        val offsets = objects.mapIndexed { index, body ->
            val offset = pdf.size()
            pdf.write(text("${index + 1} 0 obj\n"))
            pdf.write(body)
            pdf.write(text("\nendobj\n"))
            offset
        }
        val xref = pdf.size()
        pdf.write(text("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n"))
        offsets.forEach { pdf.write(text("%010d 00000 n \n".format(it))) }
        pdf.write(text("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n"))
        out.write(pdf.toByteArray())
    }

    @Implementation
    fun close() {
        open.clear()
    }

    private companion object {
        const val SCALE = 2
    }
}
