package com.norvidor.honyar.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A network radio category of the music box.
 */
@DatabaseTable(tableName = "M1NetRadioClassify")
public class M1NetRadioClassify {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String ClassifyID;

    @DatabaseField
    private String ClassifyName;
}
