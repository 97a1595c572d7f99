package perform.datatransfer;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Table handler of StringTransferHandler.setTransferHandler: exports the selected rows as text,
 * the cells of a row separated by tabs and the rows by line breaks. Like its base class it
 * accepts no drop.
 */
public class TableTransferHandler extends StringTransferHandler
{
    /**
     *  Nothing to clean up after the export.
     */
    @Override
    protected void cleanup( JComponent c, boolean remove)
    {
    }

    /**
     *  The selected rows, all columns; an empty string when no row is selected.
     */
    protected String exportString( JComponent c)
    {
        // The component is always the JTable this handler is set on; any other component fails
        // here with a ClassCastException.
        JTable table = ( JTable)c;
        int[] rows = table.getSelectedRows();
        int colCount = table.getColumnCount();
        StringBuffer buff = new StringBuffer();

        for ( int u = 0; u < rows.length; u++)
        {
            for ( int v = 0; v < colCount; v++)
            {
                Object obj = table.getValueAt( rows[ u], v);
                // An empty cell still gets its place between the tabs, so the columns stay aligned
                // when the text is pasted back.
                buff.append( ( obj == null) ? "" : obj.toString());
                if ( v != colCount - 1) buff.append( "\t");
            }
            // There is no line break after the last row, so two selected rows give exactly two
            // lines when imported again.
            if ( u != rows.length - 1) buff.append( "\n");
        }
        return buff.toString();
    }

    /**
     *  Sets tab and line separated text into the editable cells from the selected cell on
     *  (the first cell when none is selected); cells beyond the table are dropped.
     */
    protected void importString( JComponent c, String str)
    {
        JTable table = ( JTable)c;
        // getSelectedRow and getSelectedColumn give -1 when nothing is selected, and the maximum
        // turns that into the first row or column.
        int row0 = Math.max( table.getSelectedRow(), 0);
        int col0 = Math.max( table.getSelectedColumn(), 0);
        String[] lines = perform.PString.split( str, "\n");

        for ( int u = 0; u < lines.length && row0 + u < table.getRowCount(); u++)
        {
            String[] cells = perform.PString.split( lines[ u], "\t");
            for ( int v = 0; v < cells.length && col0 + v < table.getColumnCount(); v++)
            {
                // A cell that cannot be edited is skipped, but it keeps its place, so the cells
                // after it still land in their own columns.
                if ( table.isCellEditable( row0 + u, col0 + v))
                    table.setValueAt( cells[ v], row0 + u, col0 + v);
            }
        }
    }
}
