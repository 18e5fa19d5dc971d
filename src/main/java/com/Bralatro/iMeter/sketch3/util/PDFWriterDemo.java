/*
 * Builds PDF files with iText at the path passed to a constructor, from a bitmap, a title and
 * optionally table data. The constructor taking SketchDataInfo items builds fonts and immediately
 * writes an orange title chunk plus the bitmap. The constructor taking header and content string
 * lists writes a title plus an equal-width grid table. Both print exceptions instead of reporting
 * them. The four-argument constructor creates no fonts, so generatePDF1 creates its own before
 * writing the title and bitmap, and returns false on failure. getContent, getHeader, getFooter and
 * the table builders create elements that a generate method adds between Document.open and close.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Bralatro.iMeter.sketch3.bean.SketchDataInfo;
import com.LandaRex.McRoom.R;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class PDFWriterDemo {

    private Bitmap bmp;
    private String url;
    private Context context;
    /**
     * Source rows for getTable, one table row per item.
     */
    private ArrayList<SketchDataInfo> metas;
    private String titleName;
    /**
     * Column headers for getTable2; its size sets the column count.
     */
    private ArrayList<String> excelTitleList;
    /**
     * Cell texts for getTable2 in row-major order.
     */
    private ArrayList<String> excelContentList;

    public PDFWriterDemo(Context context, String url, Bitmap bmp, String titleName) {

        this.context = context;
        this.bmp = bmp;
        this.url = url;
        this.titleName = titleName;
    }

    /**
     * Returns false if creating the font, opening the output file or adding an element throws an
     * IOException or DocumentException.
     */
    public boolean generatePDF1() {
        boolean bSuccess = true;
        Document document;
        try {
            // iText's Asian font name and CMap, with embedding off.
            BaseFont bfChinese = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
            textFont = new Font(bfChinese, 30);
            document = new Document();
            // The writer must be attached before open so that everything added afterwards is
            // written to the file at url.
            PdfWriter.getInstance(document, new FileOutputStream(url));
            document.open();

            Paragraph paragraph = new Paragraph(titleName, textFont);
            document.add(paragraph);

            Image image = getContent(document);
            image.setAlignment(Image.MIDDLE);

            document.add(image);
            document.close();
        } catch (IOException | DocumentException e) {
            bSuccess = false;
        }

        return bSuccess;
    }

    /**
     * Fonts are created before generatePDF runs because it reads textFont; failures are only
     * printed and the object is still constructed.
     */
    public PDFWriterDemo(Context context, String url, ArrayList<SketchDataInfo> metas, Bitmap bmp, String titleName) {
        this.context = context;
        this.metas = metas;
        this.bmp = bmp;
        this.url = url;
        this.titleName = titleName;
        BaseFont bfChinese;
        try {
            bfChinese = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
            textFont = new Font(bfChinese, 30);
            textFont2 = new Font(Font.FontFamily.COURIER, 30);
            textFont3 = new Font(bfChinese, 10);
            generatePDF();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (DocumentException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Null until a constructor or generatePDF1 assigns them, so any method reading them relies on
     * that order.
     */
    private Font textFont, textFont2, textFont3;

    /**
     * Writes the file during construction, using titleList as the header row and contentList as
     * the cells, filled row by row.
     */
    public PDFWriterDemo(Context context, String url, String titleName, ArrayList<String> titleList, ArrayList<String> contentList) {
        this.context = context;
        this.url = url;
        this.titleName = titleName;
        this.excelTitleList = titleList;
        this.excelContentList = contentList;
        try {
            BaseFont bfChinese = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
            textFont = new Font(bfChinese, 30);
            textFont3 = new Font(bfChinese, 10);
            generatePDF2();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (DocumentException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Two-page layout: title and bitmap on the first page, title and the SketchDataInfo table on
     * the second, with the logo images added on both pages.
     */
    @SuppressWarnings("unused")
    private String generatePDFBak() throws DocumentException, MalformedURLException,
            IOException {
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(url));
        document.open();

        // Each logo is built once and added to both pages; its absolute position places it apart
        // from the text flow.
        Image header = getHeader(document);
        Image footer = getFooter(document);
        document.add(header);

        Paragraph paragraph = new Paragraph(titleName, textFont);
        document.add(paragraph);

        Image image = getContent(document);
        image.setAlignment(Image.MIDDLE);

        document.add(image);
        document.add(footer);

        document.newPage();
        document.add(header);
        document.add(new Paragraph(titleName, textFont));
        document.add(getTable(document));
        document.add(footer);

        document.close();
        return "";
    }

    private String generatePDF() throws DocumentException,
            MalformedURLException, IOException {
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(url));
        document.open();

        // A Chunk instead of a Paragraph, so the title gets an orange background padded by the
        // given offsets and is raised 10 points.
        Chunk chunk = new Chunk(titleName, textFont);
        chunk.setBackground(BaseColor.ORANGE, 2f, 0.5f, 2f, 1.5f);
        chunk.setTextRise(10);
        document.add(chunk);

        Image image = getContent(document);
        image.setAlignment(Image.MIDDLE);

        document.add(image);
        document.close();
        return "";
    }

    /**
     * PNG is lossless, so Android ignores the quality value 90. The image is scaled to fit within
     * the page size minus 150 in width and 250 in height, keeping its aspect ratio. On iText's
     * default A4 page (595x842) that box is 445x592.
     */
    private Image getContent(Document document) throws BadElementException,
            MalformedURLException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.setAlignment(Image.MIDDLE);
        image.scaleToFit(document.getPageSize().getWidth() - 150,
                document.getPageSize().getHeight() - 250);

        return image;
    }

    /**
     * The logo is scaled to 10% and pinned 210 points left of the right edge and 40 above the
     * bottom.
     */
    private Image getFooter(Document document) throws BadElementException,
            MalformedURLException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap mLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_logo);
        mLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image mFooter = Image.getInstance(stream.toByteArray());
        mFooter.setAlignment(6);
        mFooter.scalePercent(10);
        mFooter.setAbsolutePosition(document.getPageSize().getWidth() - 210, 40);

        return mFooter;
    }

    /**
     * Same logo, pinned 70 points below the top edge; on A4 that is the point (385, 772).
     */
    private Image getHeader(Document document) throws BadElementException,
            MalformedURLException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap mLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_logo);
        mLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image mHeader = Image.getInstance(stream.toByteArray());

        mHeader.setAlignment(6);
        mHeader.scalePercent(10);
        mHeader.setAbsolutePosition(document.getPageSize().getWidth() - 210,
                document.getPageSize().getHeight() - 70);

        return mHeader;
    }

    /**
     * Four columns share 90% of the page width in the ratio 15:15:35:35. The first row holds
     * borderless labels from string resources. Each SketchDataInfo then adds one row, with a top
     * rule separating it from the row above. An empty list yields only the label row.
     */
    private PdfPTable getTable(Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(90);
        table.setSpacingBefore(20f);
        float[] widths = {0.15f, 0.15f, 0.35f, 0.35f};
        table.setWidths(widths);
        PdfPCell cell = new PdfPCell(new Paragraph(context.getString(R.string.length), textFont3));
        cell.setBorderWidth(0);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(context.getString(R.string.gradient), textFont3));
        cell.setBorderWidth(0);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(context.getString(R.string.name), textFont3));
        cell.setBorderWidth(0);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(context.getString(R.string.description), textFont3));
        cell.setBorderWidth(0);
        table.addCell(cell);
        // Overwritten on each iteration before use.
        String measureData = "";
        String gradient = "";
        String itemName = "";
        String description = "";
        int size = metas.size();
        for (int j = 0; j < size; j++) {
            SketchDataInfo sketchDataInfo = metas.get(j);
            measureData = sketchDataInfo.getMeasureData();
            gradient = sketchDataInfo.getGradient();
            itemName = sketchDataInfo.getItemName();
            description = sketchDataInfo.getDescription();

            cell = new PdfPCell(new Paragraph(measureData, textFont3));
            cell.setBorderWidth(0);
            cell.setBorderWidthTop(1);
            table.addCell(cell);

            cell = new PdfPCell(new Paragraph(gradient, textFont3));
            cell.setBorderWidth(0);
            cell.setBorderWidthTop(1);
            table.addCell(cell);


            cell = new PdfPCell(new Paragraph(itemName, textFont3));
            cell.setBorderWidth(0);
            cell.setBorderWidthTop(1);
            table.addCell(cell);

            cell = new PdfPCell(new Paragraph(description, textFont3));
            cell.setBorderWidth(0);
            cell.setBorderWidthTop(1);
            table.addCell(cell);
        }


        return table;
    }

    /**
     * Adds only the title paragraph and the grid from getTable2 to the document.
     */
    private String generatePDF2() throws DocumentException,
            MalformedURLException, IOException {
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(url));
        document.open();

        getHeader(document);
        getFooter(document);

        document.add(new Paragraph(titleName, textFont));
        document.add(getTable2(document));

        document.close();
        return "";
    }

    /**
     * Each column gets 100/colNum as its relative width, so 4 headers give 25 each.
     */
    private PdfPTable getTable2(Document document) throws DocumentException {
        Trace.i("getTable2");
        PdfPCell cell;
        int colNum = excelTitleList.size();
        PdfPTable table = new PdfPTable(colNum);
        table.setWidthPercentage(98);
        table.setSpacingBefore(20f);
        float[] widths = new float[colNum];
        for (int i = 0; i < colNum; i++) {
            widths[i] = 100f / colNum;
            Trace.i("arrayOfFloat" + widths[i]);
        }
        table.setWidths(widths);

        // Header cells use the same top rule as the content cells.
        for (int i = 0; i < colNum; i++) {
            String text = excelTitleList.get(i);
            cell = new PdfPCell(new Paragraph(text, textFont3));
            cell.setBorderWidth(0);
            cell.setBorderWidthTop(1);
            table.addCell(cell);
        }


        // Integer division drops a trailing partial row: 10 strings across 4 columns give 2 rows,
        // and the last 2 strings are not added.
        int rowNum = excelContentList.size() / colNum;
        for (int row = 0; row < rowNum; row++) {
            for (int col = 0; col < colNum; col++) {
                // Row-major index: with 4 columns, row 1, column 2 reads element 6.
                String text = excelContentList.get(row * colNum + col);
                cell = new PdfPCell(new Paragraph(text, textFont3));
                cell.setBorderWidth(0);
                cell.setBorderWidthTop(1);
                table.addCell(cell);
            }
        }
        return table;
    }
}
