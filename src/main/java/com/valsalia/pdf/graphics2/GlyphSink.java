package com.valsalia.pdf.graphics2;

import com.valsalia.global.ObjectList;

public abstract interface GlyphSink
{
  public abstract ObjectList getCommands();

  public abstract void enqueue(RenderCommand paramRenderCommand);
}
