/*
 * Describes a GPU texture by its integer name, target, format, size and timestamp, and wraps it as
 * an InferImage backed by TextureImageProperties. create requires the texture name. The format
 * defaults to IMAGE_FORMAT_RGBA, unlike the byte-buffer builder's unknown default. Width, height
 * and timestamp stay 0 until set.
 */
package com.alvaza.infer.image;

public final class TextureImageBuilder {
    private int textureName;
    private int textureTarget;
    @InferImage.ImageFormat
    private int imageFormat;
    private int width;
    private int height;
    private long timestamp;

    private TextureImageBuilder() {
        // The target defaults to 3553 and keeps that value unless setTextureTarget replaces it
        // before build.
        this.textureTarget = 3553;
        this.imageFormat = InferImage.IMAGE_FORMAT_RGBA;
    }

    public static TextureImageBuilder create(int textureName) {
        return new TextureImageBuilder().setTextureName(textureName);
    }

    public InferImage build() {
        // Only integer values are copied into the properties, and nothing here reads or binds the
        // texture.
        return new InferImage(new TextureImageProperties(this.textureName, this.textureTarget, this.imageFormat, this.width, this.height, this.timestamp));
    }

    public TextureImageBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public TextureImageBuilder setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public TextureImageBuilder setTextureName(int textureName) {
        this.textureName = textureName;
        return this;
    }

    public TextureImageBuilder setTextureTarget(int textureTarget) {
        this.textureTarget = textureTarget;
        return this;
    }

    public TextureImageBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public TextureImageBuilder setWidth(int width) {
        this.width = width;
        return this;
    }
}
