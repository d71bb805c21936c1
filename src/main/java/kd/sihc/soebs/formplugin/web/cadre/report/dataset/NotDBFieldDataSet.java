/*
 * Wraps one input dataset and adds one string-typed column per alias given to the constructor,
 * while passing the input rows through in order. The column list is built by appending the new
 * fields after the input's fields. The iterator reads the input's inner iterator and wraps each
 * row in an AddNullFieldRow bound to this dataset's row meta, so the added columns carry no data
 * of their own.
 */
package kd.sihc.soebs.formplugin.web.cadre.report.dataset;

import java.util.Iterator;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.algo.dataset.AddNullFieldRow;
import kd.bos.algo.dataset.InnerRowIterator;

/**
 * 不对应数据库字段的数据集
 * 
 * 根据字段名字向后继数据集追加新的字符串字段，数据都为空。通常用于追加不映射到DB的字段
 */
public class NotDBFieldDataSet extends AbstractDataSet {
    private String[] aliases;
    private Field[] newFields;
    private DataType dataType = DataType.StringType;

    public NotDBFieldDataSet(AbstractDataSet inner, String... aliases) {
        super("notDBField", inner);
        this.aliases = aliases;
        init();
    }

    private void init() {
        // Built once in the constructor. Every added field takes the fixed StringType, whatever
        // the alias.
        this.newFields = new Field[aliases.length];
        for (int i = 0; i < aliases.length; i++) {
            this.newFields[i] = new Field(aliases[i], dataType);
        }
    }

    @Override
    protected RowMeta createTargetRowMeta() {
        RowMeta rowMeta = getInput(0).getRowMeta();
        Field[] fields = rowMeta.getFields();
        // Input fields keep their positions and the new ones follow. For example, 3 input fields
        // plus aliases "a" and "b" give 5 fields, with "a" at index 3 and "b" at index 4.
        Field[] allFields = new Field[fields.length + this.newFields.length];
        System.arraycopy(fields, 0, allFields, 0, fields.length);
        System.arraycopy(this.newFields, 0, allFields, fields.length, this.newFields.length);
        return new RowMeta(allFields);
    }

    @Override
    protected InnerRowIterator createIterator() {
        // Fails fast when the dataset is already closed; otherwise each call gets a fresh iterator
        // over the input.
        checkClosed();
        return new MyIter();
    }

    @Override
    public void realClose() {}

    private class MyIter extends InnerRowIterator {
        private Iterator<Row> inner;
        private RowMeta rowMeta;

        public MyIter() {
            this.inner = getInput(0).innerIterator();
            // Captured once per iterator, so every wrapped row shares the same combined meta.
            this.rowMeta = getRowMeta();
        }

        @Override
        public boolean _hasNext() {
            return this.inner.hasNext();
        }

        @Override
        public Row _next() {
            Row innerRow = this.inner.next();
            return new AddNullFieldRow(rowMeta, innerRow);
        }
    }
}
