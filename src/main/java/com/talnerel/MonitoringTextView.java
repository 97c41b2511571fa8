package com.talnerel;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talnerel.light.ComplexNoteActivityLight;

/**
 * Given an image height, finds the first line whose baseline falls below the image. It tells the
 * host about that line and moves the first baseline.
 */
public class MonitoringTextView extends AppCompatTextView
{
    public ComplexNoteFragment activityProvider;       //ComplexNote servant de handler
    public int imgHeight = 0;                          //hauteur de l'image à vider
    
    //le nombre de caractères lus a de bonnes chances de ne pas etre le bon
    //mais a le double intéret de servir de tocken calculé 1 fois pour un ensemble de mesures
    public int lastLineStart = -1;                     
    public int newBaseLineToTop = -1;                  //déplacement à paramétrer
    public int messageArg = -1;                        //paramètre du message, identité de l'image
    public int baseLineOffset = -1;

    public MonitoringTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

	public int getNewBaseLineToTop()
    {
    	return newBaseLineToTop;
    }
	public int getTextLength(){ return lastLineStart; }

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		try
		{
			super.setEnabled(false);
			super.setEnabled(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An imgHeight of 0 means there is nothing to do. An image taller than the measured height
        // returns early with imgHeight kept, so the work is retried on a later measure.
        if(this.imgHeight > 0)
        {
            if(this.imgHeight > MeasureSpec.getSize(heightMeasureSpec))
                return;

            int linesNumber;
            int lineBottom;
            String text = getText().toString();
            int currentLength = text.length();
            Rect rectLine = new Rect();
            int  imgHeight = this.imgHeight;
            linesNumber = this.getLineCount();
            //bas de la ligne précédente
            int imgLinesNumber = 0;
            int i;
            //position d'écriture visée (separée par un \n de la précédente)
            int wantedStart = text.length();
            for(i = 0; i < linesNumber; i++)
            {
                // getLineBounds returns the line's baseline. imgLinesNumber keeps the bottom of
                // the last line beside the image.
                lineBottom = getLineBounds(i, rectLine);
                if(lineBottom >  imgHeight)
                {
                    wantedStart = getLayout().getLineStart(i);
                    // Overwritten with the previous line's bottom, for use at newBaseLineToTop.
                    rectLine.bottom = imgLinesNumber;
                    break;
                }
                else
                {
                    imgLinesNumber = rectLine.bottom;
                    if(lineBottom == 0)
                    {
                        //pas d'espace fin
                        wantedStart = 0;
                        break;
                    }
                }
            }
            // Returns without posting when there is no room, when all text fits beside the image,
            // or when the start matches the last pass. lastLineStart stops repeated measure passes
            // from re-posting.
            if(wantedStart == 0 || wantedStart >= currentLength
            		|| lastLineStart == wantedStart)
            {
            	//pas d'espace de fin de ligne disponible
            	//ne déclenche qu'une seule fois dans un thread de mesure, soit presque pas!
                return;
    		}
            lastLineStart = wantedStart;
            // The host activity must be a ComplexNoteActivityLight, or the cast throws.
            ComplexNoteActivityLight activity = (ComplexNoteActivityLight)
                    activityProvider.getActivity();
            Handler handler = activity.handler;
            // Message what=2, with arg1 carrying messageArg for the image.
            handler.sendMessage(
			   handler.obtainMessage(
				   2, this.messageArg, 0));
            // Example: baseLineOffset 10, imgHeight 120 and previous line bottom 100 give 30.
            // Negative results are skipped because setFirstBaselineToTopHeight rejects them.
            newBaseLineToTop =  baseLineOffset + imgHeight - rectLine.bottom;
            if(newBaseLineToTop >= 0)
            	this.setFirstBaselineToTopHeight(newBaseLineToTop);

            // Reset so the work runs once per setImgHeight.
            this.imgHeight = 0;
        }
    }

    public void setImgHeight(int imgHeight)
    {
        this.imgHeight = imgHeight;
    }
}
