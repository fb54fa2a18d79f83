package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

public class ResourceTable {
    // The folder of each image state, under img/ in the assets or, for the item states 7-14, 19,
    // 20 and 25, under the downloaded .global_<country>/ folders that CDN.createDir makes.
    public String [] RESOURCE_FORDER_NAME = {
        "social/myroom/", "", "", "", "", "", "",
        "item/chair/", "item/deco_bottom/", "item/deco_wall/", "item/door/",
        "item/foodstand/", "item/gasrange/", "item/oven/", "item/table/",
        "", "", "", "",
        "item/tile/", "item/wallpaper/",
        "", "", "", "",
        "item/worktop/" };

    // The sprite table asset of each sprite state.
    public String [] SPRITE_DATA_TABLE = { "spr/0.dat", "spr/1.dat" };
}
