package uk.co.ixrerix.foocad.extension

interface PostProcessingExtension : Extension {

    fun printable(): Boolean

    /**
     * If not null, only when saved as a .foo file, the name of the generated file will:
     * $basename.$suffix.foo
     * e.g. if suffix is "svg.solid" and the model is called cube10.foo,
     * then the generated file is cube10.svg.solid.foo
     *
     * However, if the model's file-name does not end with ".foo", then simplify use the basename of the filename,
     * adding $suffix. e.g. cube10.js will generate cube10.map.json
     */
    fun suffix(): String?

}
